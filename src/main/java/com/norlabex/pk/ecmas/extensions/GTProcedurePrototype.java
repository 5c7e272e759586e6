/*
 * Exposes the shape of a procedure to scripts: a name, an optional result field and an ordered
 * list of parameter fields. GTFieldPrototypeFactory turns each field from a FieldDefinition into a
 * GTFieldPrototype. The object can be built from a Procedure or from a ProcedureSignature. Each
 * source has its own addResult and addParameters overloads, and both narrow down to shared
 * FieldDefinition helpers. Script calls to getName, getResult and getParameters are answered here;
 * any other method goes to ObjectDefinitionPrototype.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESNull;
import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESUndefined;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.FieldDefinition;
import com.norlabex.common.bpd.base.GTProcedure;
import com.norlabex.common.bpd.base.ParameterList;
import com.norlabex.common.bpd.base.Procedure;
import com.norlabex.common.bpd.base.ProcedureResult;
import com.norlabex.common.bpd.base.ProcedureSignature;
import com.norlabex.common.bpd.base.ResultType;
import com.norlabex.pk.ecmas.extensions.util.GTFieldPrototypeFactory;
import com.norlabex.pk.ecmas.extensions.util.ListDefinitionPrototype;

import java.util.ArrayList;
import java.util.List;

public class GTProcedurePrototype
		extends ObjectDefinitionPrototype {

			
	/* fields */
	private static final long serialVersionUID = 1L;
	/**
	 * Stays null on objects made by the two shorter constructors.
	 */
	private String name;
	/**
	 * Stays null when the definition has no result. getResult then gives scripts a null value.
	 */
	private GTFieldPrototype resultField = null;
	/**
	 * Parameters appear in the same order as the definition's FieldDefinition array.
	 */
	private List<GTFieldPrototype> parameterList = new ArrayList<GTFieldPrototype>();
			      
	
			    /**
			     * Constructor
			     */
	public GTProcedurePrototype(GTProcedureConstructor constructor, ESObject userp, Evaluator evaluator) 
			throws EcmaScriptException {
		super(constructor, userp, evaluator);
	}
	
	public GTProcedurePrototype(ESObject objectPrototype, GtEvaluator evaluator) {
		super (objectPrototype, (Evaluator)evaluator);
	}
	
	public GTProcedurePrototype(GTProcedureConstructor procedureConstructor, ESObject masterPrototype,
			Evaluator evaluator, Procedure procedure) throws EcmaScriptException {
		
		// Delegating first finishes the superclass setup before any fields are added. If the
		// factory throws while adding the result or a parameter, the object is never returned.
		this(procedureConstructor, masterPrototype, evaluator);
		
		this.addResult(evaluator,procedure);
		
		this.addParameters(evaluator,procedure);
		
		this.name=procedure.getName();
	}


	public GTProcedurePrototype(GTProcedureConstructor procedureConstructor, ESObject masterPrototype,
			Evaluator evaluator, ProcedureSignature procedureSignature)
			throws EcmaScriptException
	{
		this(procedureConstructor, masterPrototype, evaluator);
		
		this.addResult(evaluator, procedureSignature);
		
		this.addParameters(evaluator, procedureSignature);
		
		this.name = procedureSignature.getName();
	}


	private void addParameters(Evaluator evaluator, Procedure procedure) throws EcmaScriptException
	{
		FieldDefinition[] parameters = procedure.getParameters();
		
		this.addParameters(evaluator, parameters);
		
	}

	private void addParameters(Evaluator evaluator, ProcedureSignature procedureSignature) throws EcmaScriptException
	{
		
		// A signature may have no parameter list. In that case parameterList stays empty.
		ParameterList parameters = procedureSignature.getParameterList();
		
		if(parameters != null)
		{
			this.addParameters(evaluator, parameters.getParameterss());
		}
	}

	private void addParameters(Evaluator evaluator, FieldDefinition[] parameters)
			throws EcmaScriptException
	{
		if ( parameters != null )
		{
			for(FieldDefinition field: parameters)
			{
				// The cast requires a GtEvaluator. Every array entry is passed to the factory,
				// including duplicates.
				this.parameterList.add(GTFieldPrototypeFactory.createGTFieldPrototype((GtEvaluator)evaluator, field));
			}
		}
	}

	private void addResult(Evaluator evaluator, Procedure procedure) throws EcmaScriptException
	{
		// The Procedure path uses the result type's example value as the result field. The
		// signature path below uses the result's type directly.
		ResultType resultType = (procedure).getResultType();
		
		if(resultType != null)
		{
			this.addResult(evaluator, resultType.getExampleValue());
		}
	}

	private void addResult(Evaluator evaluator, ProcedureSignature procedureSignature)
			throws EcmaScriptException
	{
		
		ProcedureResult procedureResult = procedureSignature.getResult();
		
		if(procedureResult != null)
		{
			this.addResult(evaluator, procedureResult.getResultType());
		}
	}
	
	private void addResult(Evaluator evaluator, FieldDefinition fieldDefinition)
			throws EcmaScriptException
	{
		// A null definition leaves resultField as it was.
		if (fieldDefinition != null )
		{
			this.resultField = GTFieldPrototypeFactory.createGTFieldPrototype((GtEvaluator)evaluator, fieldDefinition);
		}
	}


			    

	public ESValue callInstanceBuiltInMethod(Evaluator evaluator, ESObject thisObject,  String functionName,  int hash, ESValue[] arguments)
	throws EcmaScriptException
	{
		
		// The private overload returns null when the name is not one of its three methods. That
		// null is how fallback is triggered.
		ESValue retval = this.callInstanceBuiltInMethod(evaluator, functionName, hash);
		   
		if (retval == null)
		{
			retval = ESUndefined.theUndefined; 
			// Method names not handled here go to ObjectDefinitionPrototype with the original
			// arguments.
			retval = super.callInstanceBuiltInMethod(evaluator, thisObject, functionName, hash, arguments);
		}

		return retval;
		
	}

	private ESValue callInstanceBuiltInMethod(Evaluator evaluator, String functionName,  int hash)
			throws EcmaScriptException
	{

		// The hash constants come from GTProcedure but are paired with literal names here. A
		// renamed method must change both to keep matching.
		if (hash == GTProcedure.esIMgetNameHash && functionName.equals("getName")) {
			return this.getName();
		} else if (hash == GTProcedure.esIMgetResultHash && functionName.equals("getResult")) {
			return this.getResult();
		} else if (hash == GTProcedure.esIMgetParametersHash && functionName.equals("getParameters")) {
			return this.getParameters(evaluator);
		}
		return null;
	}


	private ESValue getParameters(Evaluator evaluator)
			throws EcmaScriptException
	{
		// The list comes from the evaluator's list factory and is filled with the stored
		// GTFieldPrototype objects in parameter order.
		ListDefinitionPrototype returnList = (ListDefinitionPrototype) ((GtEvaluator)evaluator).newGTList();
		returnList.addAll(this.parameterList);

		return returnList;
	}

   
	/**
	 * The stored result field object itself is returned.
	 */
	private ESValue getResult() {
		ESValue retval;
		if(this.resultField != null)
		{
			retval = this.resultField;
		} else {
			retval = ESNull.theNull;
		}
		return retval;
	}

	/*
	 * Return the name. Called when the getName() method is invoked
	 * from an EcmaScript.
	 */
	private ESString getName() {
		// Wraps the name as a script string. name is null on objects made without a Procedure or
		// ProcedureSignature.
		return new ESString(this.name);
	}
}

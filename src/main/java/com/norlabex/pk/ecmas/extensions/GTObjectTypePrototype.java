/*
 * Script prototype for an object type that, when built from an ObjectDefinition, gathers the
 * type's instance procedures and class procedures into two lists of procedure prototypes. Each
 * procedure is loaded in full through IncrementalLoader and wrapped by the global procedure
 * constructor found in the evaluator, and the walk continues up the superclass chain so inherited
 * procedures follow the type's own. Script calls getInstanceProcedures and getStaticProcedures
 * return a new script list filled from these lists; all other calls go to the record-type
 * superclass.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.bpd.runtime.IncrementalLoader;
import com.norlabex.common.bpd.base.ClassProcedures;
import com.norlabex.common.bpd.base.GTObjectType;
import com.norlabex.common.bpd.base.GTProcedure;
import com.norlabex.common.bpd.base.InstanceProcedures;
import com.norlabex.common.bpd.base.ObjectDefinition;
import com.norlabex.common.bpd.base.Procedure;
import com.norlabex.common.bpd.base.RecordDefinition;
import com.norlabex.common.bpd.base.Superclass;
import com.norlabex.pk.ecmas.extensions.util.ListDefinitionPrototype;

import java.util.ArrayList;
import java.util.List;

public class GTObjectTypePrototype extends GTRecordTypePrototype {

	private static final long serialVersionUID = 1L;
	/**
	 * Filled once in the constructor with own procedures before inherited ones; there is no
	 * removal of duplicates, so a procedure declared in several classes of the chain appears once
	 * per declaring class.
	 */
	private List<GTProcedurePrototype> procedureList = new ArrayList<GTProcedurePrototype>();
	private List<GTProcedurePrototype> classProcedureList = new ArrayList<GTProcedurePrototype>();

	public GTObjectTypePrototype(GTObjectTypeConstructor constructor,
			ESObject prototype, Evaluator evaluator) throws EcmaScriptException {
		super(constructor, prototype, evaluator);
	}

	public GTObjectTypePrototype(GTObjectTypeConstructor constructor,
			ESObject prototype, Evaluator evaluator,
			ObjectDefinition objectDefinition) throws EcmaScriptException {
		super(constructor, prototype, evaluator, objectDefinition);
		
		// Instance procedures are collected before class procedures, and each of the two calls
		// walks the whole superclass chain separately.
		addAllInstanceProcedures(objectDefinition);
		addAllClassProcedures(objectDefinition);
	}

	private void addAllClassProcedures(ObjectDefinition objectDefinition)
			throws EcmaScriptException {
		ClassProcedures classProcedures = objectDefinition.getClassProcedures();
		if (classProcedures != null) {
			Procedure[] procedures = classProcedures.getProcedures();
			if (procedures != null) {
				
				addAllProcedures(objectDefinition, procedures, 
						this.classProcedureList);
			}
		}

		// Runs even when this type declares no class procedures, so inherited ones are still
		// collected.
		recurseThroughSuperclasses(objectDefinition, "getStaticProcedures");
	}

	private void addAllInstanceProcedures(ObjectDefinition objectDefinition) 
		throws EcmaScriptException
	{
		InstanceProcedures instanceProcedures = objectDefinition.getInstanceProcedures();
		if(instanceProcedures != null){
			Procedure[] procedures = instanceProcedures.getProcedures();
			if(procedures != null){
				addAllProcedures(objectDefinition, procedures, this.procedureList);
			}
		}
		
		recurseThroughSuperclasses(objectDefinition, "getInstanceProcedures");
	}

	private void addAllProcedures(ObjectDefinition objectDefinition, Procedure[] procedures,
			List<GTProcedurePrototype> list) throws EcmaScriptException 
	{
		// The procedure constructor is looked up once per batch rather than once per procedure.
		GTProcedureConstructor procedureConstructor = 
				getConstructor(getEvaluator());
		for(Procedure procedure : procedures){
			// Each declared procedure is loaded in full before it is wrapped, and the wrappers
			// keep the declaration order.
			Procedure fullProcedure = 
					IncrementalLoader.loadProcedure(objectDefinition, procedure);
			list.add(procedureConstructor.doConstruct(fullProcedure));
		}
	}

	/**
	 * Dispatches on the method name: "getInstanceProcedures" continues the instance walk and
	 * "getStaticProcedures" the class walk, both adding into this prototype's lists. The walk ends
	 * at a missing superclass, at a superclass whose definition is not an ObjectDefinition, or on
	 * any other name.
	 */
	private void recurseThroughSuperclasses(ObjectDefinition objectDefinition,
			String methodName) throws EcmaScriptException {
		
		Superclass superclass = objectDefinition.getSuperclass();
		if(superclass == null){
			return;
		}
		
		RecordDefinition superclassDefinition = superclass.getRecordDefinition();
		if(superclassDefinition instanceof ObjectDefinition){
			if(methodName.equals("getInstanceProcedures")){
				addAllInstanceProcedures((ObjectDefinition)superclassDefinition);
			}else if(methodName.equals("getStaticProcedures")){
				addAllClassProcedures((ObjectDefinition)superclassDefinition);
			}
			
		}
	}
	
	private GTProcedureConstructor getConstructor(Evaluator evaluator) {
		// Casts the evaluator to GtEvaluator and the global to GTProcedureConstructor, so a global
		// of another type throws ClassCastException here.
		return (GTProcedureConstructor) ((GtEvaluator) evaluator).lookupGlobal(
				GTProcedure.getESClassname(), GTProcedure.getESClassname().hashCode());
	}

	/**
	 * Create the global ObjectType prototype object.
	 * 
	 * @param objectPrototype
	 *            the prototype of this prototype
	 */
	public GTObjectTypePrototype(ESObject objectPrototype, GtEvaluator evaluator)
			{
		super(objectPrototype, evaluator);
	}

	public ESValue callInstanceBuiltInMethod(Evaluator evaluator,
			ESObject target, String functionName, int hash, ESValue[] arguments)
			throws EcmaScriptException {

		// The private overload returns Java null for names it does not handle, and that null is
		// the signal to fall back to the superclass.
		ESValue retval = callInstanceBuiltInMethod(evaluator, functionName, hash);

		if (retval == null) {
			retval = super.callInstanceBuiltInMethod(evaluator, target,
					functionName, hash, arguments);
		}

		return retval;
	}

	private ESValue callInstanceBuiltInMethod(Evaluator evaluator,
			String functionName, int hash) throws EcmaScriptException {
		if (hash == GTObjectType.esIMgetInstanceProceduresHash 
				&& functionName.equals("getInstanceProcedures")) {
			return getProcedures(evaluator);

		} else if (hash == GTObjectType.esIMgetStaticProceduresHash 
				&& functionName.equals("getStaticProcedures")) {
			
			return getStaticProcedures(evaluator);
		}

		return null;
	}

	private ESValue getStaticProcedures(Evaluator evaluator) 
		throws EcmaScriptException 
	{
		// Each call creates a fresh script list from the evaluator before filling it.
		ListDefinitionPrototype list = (ListDefinitionPrototype) 
				((GtEvaluator)evaluator).newGTList();
		list.addAll(classProcedureList);
		return list;
	}

	private ESValue getProcedures(Evaluator evaluator) 
		throws EcmaScriptException 
	{
		ListDefinitionPrototype list = (ListDefinitionPrototype) (((GtEvaluator)evaluator)
				.newGTList());
		list.addAll(procedureList);
		return list;
	}

	protected ESString getReflectionType() {
		// Tags this prototype as describing an object type for reflection.
		return GTReflectionObject.OBJECT_TYPE_STRING;
	}
}

package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESNull;
import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.common.bpd.base.AssignAction;

/**
 * An ECMAS prototype class for an AssignAction.
 * Provides access to the Java object.
 */
public class AssignActionPrototype extends ESObject {
	
	private static final long serialVersionUID = 1489840514606575277L;

	/**
	 * Starts with an empty AssignAction, so property reads work before setTypeDefinition is
	 * called.
	 */
	private AssignAction assign = new AssignAction();

	public AssignActionPrototype(Evaluator evaluator, AssignAction assign) {
		this(evaluator);
		setTypeDefinition(assign);
	}

	public AssignActionPrototype(Evaluator evaluator) {
		super(null, evaluator);
	}

	/**
	 * Constructs a new instance; the passed arguments are ignored.
	 */
	@Override
	public ESObject doConstruct(ESObject thisObject, ESValue[] arguments) throws EcmaScriptException {
		// The new instance gets its own empty AssignAction, not this one's.
		return new AssignActionPrototype(getEvaluator());
	}

	/**
	 * Creates the constructor object.
	 */
	public static ESObject initializeConstructor(Evaluator evaluator) {
		return new AssignActionPrototype(evaluator);
	}

	/**
	 * Catches calls to methods connected to this object; always returns null.
	 */
	@Override
	public ESValue doIndirectCall(Evaluator evaluator, ESObject target, String functionName, ESValue[] arguments)
			throws EcmaScriptException, NoSuchMethodException {
		// Every method call on this object returns null and does nothing.
		return ESNull.theNull;
	} // doIndirectCall

	/**
	 * Intercepts requests for properties.  Switches on variable name and returns the correct value.
	 * @return ESValue
	 */
	@Override
	public ESValue getPropertyIfAvailable(String property, int hash) throws EcmaScriptException {
		// Unknown property names read as null, not undefined.
		ESValue retVal = ESNull.theNull;

		if (hash == AssignAction.esIFfieldNameHash && property.equals("fieldName")) {
			retVal = new ESString(getTypeDefinition().getFieldName());
		} else if (hash == AssignAction.esIFvalueHash && property.equals("value")) {
			retVal = new ESString(getTypeDefinition().getText());
		}

		return retVal;
	} // getPropertyIfAvailable


	/**
	 * Intercepts requests to set a property. Sets the appropriate value.
	 */
	@Override
	public void putProperty(String propertyName, ESValue propertyValue, int hash) throws EcmaScriptException {

		AssignAction assign = getTypeDefinition();
		if (hash == AssignAction.esIFfieldNameHash && propertyName.equals("fieldName")) {					
			// Values must be ESString, or the cast throws. Writes to unknown property names are
			// silently ignored.
			assign.setFieldName(((ESString)propertyValue).toString()); 
		} else if (hash == AssignAction.esIFvalueHash && propertyName.equals("value")) {
			assign.setText(((ESString)propertyValue).toString()); 
		}

	} // putProperty
	
	
	/**
	 * Sets the wrapped AssignAction.
	 */
	public void setTypeDefinition(AssignAction assign) {
		this.assign = assign;
	}

	/**
	 * Returns the wrapped AssignAction.
	 */
	public AssignAction getTypeDefinition() {		
		return assign;		
	}	
}

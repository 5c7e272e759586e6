/*
 * Holds a nullable Boolean in the GTHolderObject base and exposes it to the script engine as an
 * ECMAScript boolean, string or null. setValue turns any input into a Boolean through its string
 * form before storing it. The ES read methods map a null value to ESNull, while booleanValue
 * treats null as false.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESBoolean;
import FESI.Data.ESNull;
import FESI.Data.ESObject;
import FESI.Data.ESString;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

public class GTBooleanHolderPrototype extends GTHolderObject{
	
	private static final long serialVersionUID = -3250072069231462847L;

	public GTBooleanHolderPrototype(Evaluator evaluator, Boolean defaultValue) throws EcmaScriptException {
		super(evaluator, defaultValue);
	}

	public GTBooleanHolderPrototype(ESObject prototype, Evaluator evaluator) {
		super(prototype, evaluator);
	}

	public GTBooleanHolderPrototype(ESObject prototype, Evaluator evaluator, ESValue[] arguments) throws EcmaScriptException {
		super(prototype, evaluator, arguments);
	}

	public boolean isBooleanValue() {
		return true;
	}
    
	public void setValue(Object o) throws EcmaScriptException {
    	Boolean val = null;
    	
    	// Boolean.valueOf(String) gives true only for a case-insensitive "true", so an Integer 1
    	// or the string "yes" is stored as false, and only a null input stays null.
    	if(o != null)
    		val = Boolean.valueOf(o.toString());    	
    	
		super.setValue(val);
	}
    
    public ESValue getESValue() {
    	return toESBoolean();
    }
    
    public ESValue toESString() {
    	if(value == null) {
    		return ESNull.theNull;
    	}

    	return new ESString(toString());
    }
    
    public boolean booleanValue() throws EcmaScriptException {
    	if(value != null && ((Boolean)value).booleanValue())
    		return true;
    	else
    		return false;
    }

    /* Unboxed value */
    public ESValue toESBoolean() {
    	if(value == null) {
    		return ESNull.theNull;
    	}

    	return ESBoolean.makeBoolean(((Boolean)value).booleanValue());
    }

}

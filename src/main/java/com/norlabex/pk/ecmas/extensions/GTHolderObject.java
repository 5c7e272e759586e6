/*
 * Wraps one held Java value as a script object whose getValue and setValue calls are answered in
 * doIndirectCall, while every other call falls through to the object prototype. Values coming in
 * through setValue are unwrapped from ESValue to their Java form, and subclasses turn the held
 * value back into a script value through getESValue. Freezing is refused.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESNull;
import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Data.ObjectPrototype;
import FESI.Exceptions.EcmaScriptException;
import FESI.Exceptions.TypeError;
import FESI.Interpreter.Evaluator;

import com.norlabex.pk.ecmas.extensions.exceptions.ExceptionService;

public abstract class GTHolderObject extends ObjectPrototype implements IGTHolderObject {
    private static final long  serialVersionUID = 3659196449201038090L;
    /**
     * Names are interned and their hashes precomputed, so doIndirectCall can reject most names
     * with an int compare before calling equals.
     */
    private static String      getValueString   = "getValue".intern();
    private static int         getValueHash     = getValueString.hashCode();
    private static String      setValueString   = "setValue".intern();
    private static int         setValueHash     = setValueString.hashCode();
    protected Object           value            = null;
    

    /**
     * Uses the evaluator's object prototype and stores the value through setValue, so an ESValue
     * argument is unwrapped.
     */
    public GTHolderObject(Evaluator eval, Object value) throws EcmaScriptException {
        super(eval.getObjectPrototype(), eval);
        setValue(value);
    }

    public GTHolderObject(ESObject prototype, Evaluator eval) {
        super(prototype, eval);

    }

    public GTHolderObject(ESObject prototype, Evaluator eval, ESValue[] args) throws EcmaScriptException {
        super(prototype, eval);
        // A single argument is taken as the initial value.
        int argc = (args == null) ? 0 : args.length;
        // With no arguments or more than one, value stays null.
        if (argc == 1) {
            setValue(args[0]);
        }
    }

    /**
     * Method to process the <code>getValue</code> and <code>setValue</code>
     * methods for GTHolderObjects. Sets/Retrieves the current value associated
     * with the holder.
     *  
     */
    @Override
    public ESValue doIndirectCall(Evaluator eval, ESObject thisEcmaObject, String functionName, ESValue args[]) throws EcmaScriptException, NoSuchMethodException {
        int hash = functionName.hashCode();
        int argc = (args != null) ? args.length : 0;
        ESValue retval = ESNull.theNull;

        if ((hash == getValueHash) && functionName.equals(getValueString)) {
            retval = getESValue();
        } else if ((hash == setValueHash) && functionName.equals(setValueString)) {
            // Any argument count other than one clears the value to null; like getValue's
            // fallthrough, setValue returns ESNull.theNull.
            if (argc == 1)
                setValue(args[0]);
            else
                setValue(null);
        } else {
            return super.doIndirectCall(eval, thisEcmaObject, functionName, args);
        }

        return retval;
    }

    @Override
    public void setValue(java.lang.Object value) throws EcmaScriptException {
        // An ESValue is stored as its toJavaObject result; any other object, including null, is
        // stored as given.
        if (value instanceof ESValue)
            this.value = ((ESValue)value).toJavaObject();
        else
            this.value = value;
    }
    
    public Object getValue() {
        return value;
    }

    @Override
    public String toString() {
        // A null value prints as "null" instead of throwing.
        if (value == null)
            return "null";
        return value.toString();
    }

    /**
     * Returns an <code>ESValue</code> representation of a Holder's
     * underlying data.
     * 
     * @return An <code>ESValue</code> for the held value
     */
    public abstract ESValue getESValue();

	@Override
	public void freeze() throws TypeError {
		ExceptionService.throwCannotBeFrozen();
	}
}

/*
 * Serves an input dialogue component. Two boolean setters forward their value to the owner as
 * control messages, and two getters return the same nested prompt and platform property objects
 * that the form extension offers. callInstanceBuiltInMethod checks its own four names first and
 * passes any other name to the base extension.
 */
package com.norlabex.pk.ecmas.extensions.dialogue;

import FESI.Data.ESBoolean;
import FESI.Data.ESNull;
import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.pk.ecmas.extensions.IDialogueComponent;

public class GTInputDialogueExtension
	extends GTDialogueExtension
{
    private static final long serialVersionUID = -1385214961747272768L;

    /**
     * @constructor GTInputDialogueExtension
     * @param owner
     * @param ev
     */
    public GTInputDialogueExtension(IDialogueComponent owner, Evaluator ev)
    {
        super(owner, ev);
    }

    /* (non-Javadoc)
     * @see FESI.Data.ESObject#callInstanceBuiltInMethod(FESI.Interpreter.Evaluator, FESI.Data.ESObject, java.lang.String, int, FESI.Data.ESValue[])
     */
    public ESValue callInstanceBuiltInMethod(
        Evaluator evaluator,
        ESObject target,
        String functionName,
        int hash,
        ESValue[] arguments)
        throws EcmaScriptException
    {
        // Stays script null for the two setters; the getters replace it with the new nested
        // object.
        ESValue retval = ESNull.theNull;

        if (functionName.equals("setOnChange"))
        	setOnChange(arguments);
        else if (functionName.equals("setVerify"))
        	setVerify(arguments);
        else if (functionName.equals("getAllPrompts"))
        	retval = getAllPrompts();
        else if (functionName.equals("getPlatformProperties"))
        	retval = getPlatformProperties();
        else
        	retval = super.callInstanceBuiltInMethod(evaluator, target, functionName, hash, arguments);

        return retval;
    }

    /**
     * @method private void setOnChange([ESBoolean])
     * @param arguments
     * @throws EcmaScriptException
     */
    private void setOnChange(ESValue[] arguments)
    	throws EcmaScriptException
    {
    	// Exactly one argument is required; an empty call fails here before the value is
    	// inspected.
    	checkArgumentsLength(arguments, 1);

    	ESValue value = arguments[0];
    	// Only a script boolean passes; a number such as 1 or a string such as "true" takes the
    	// type-error branch. Null gets its own message because it is tested after the boolean
    	// check.
    	if (value.isBooleanValue())
     		owner.sendControl("DP_INPUT_ONCHANGE", ((ESBoolean)value).toString());
        else if (value == ESNull.theNull)
        	throw new EcmaScriptException("Parameter 'onChange' cannot be null");
        else
        	throw new EcmaScriptException("Parameter 'onChange' must be a boolean");
    }

    /**
     * @method private void setVerify([ESBoolean])
     * @param arguments
     * @throws EcmaScriptException
     */
    private void setVerify(ESValue[] arguments)
    	throws EcmaScriptException
    {
    	checkArgumentsLength(arguments, 1);

    	ESValue value = arguments[0];
    	// Validated exactly like setOnChange; only the control name and message differ.
    	if (value.isBooleanValue())
     		owner.sendControl("DP_INPUT_VERIFY", ((ESBoolean)value).toString());
        else if (value == ESNull.theNull)
        	throw new EcmaScriptException("Parameter 'verify' cannot be null");
        else
        	throw new EcmaScriptException("Parameter 'verify' must be a boolean");
    }
    
    /**
     * @method private GTAllPrompts getAllPrompts()
     * @return the GTAllPrompts.
     */
    private GTAllPrompts getAllPrompts()
    {
        // Returns a new object that shares this extension's owner and evaluator, so its prompt
        // controls go to the same component.
        return new GTAllPrompts(owner, ev);
    }

    /**
     * @method private GTPlatformProperties getPlatformProperties()
     * @return the GTPlatformProperties.
     */
    private GTPlatformProperties getPlatformProperties()
    {
        // Built the same way as getAllPrompts, with a new instance on each call.
        return new GTPlatformProperties(owner, ev);
    }
}

/*
 * Adds two audio-source setters to an output dialogue component. Each accepts one string and
 * forwards it to the owner as a control message under its own name; other calls go to the base
 * extension. The two setters are public, so Java code can also call them directly with an argument
 * array, and they validate the same way in that case.
 */
package com.norlabex.pk.ecmas.extensions.dialogue;

import FESI.Data.ESNull;
import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.pk.ecmas.extensions.IDialogueComponent;

/**
 * @class GTOutputDialogueExtension
 * 
 * 
 */

public class GTOutputDialogueExtension
	extends GTDialogueExtension
{
    private static final long serialVersionUID = 145091707112281238L;

    /**
     * @constructor GTOutputDialogueExtension
     * @param owner
     * @param ev
     */
    public GTOutputDialogueExtension(IDialogueComponent owner, Evaluator ev)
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
        // Recognised setters leave this as script null; only the parent fallback supplies another
        // result.
        ESValue retval = ESNull.theNull;

        if (functionName.equals("setAudioSource"))
            setAudioSource(arguments);
        else if (functionName.equals("setDynamicAudioSource"))
            setDynamicAudioSource(arguments);
        else
            retval = super.callInstanceBuiltInMethod(evaluator, target, functionName, hash, arguments);

        return retval;
    }

    /**
     * @method public void setAudioSource([ESString])
     * @param arguments
     * @throws EcmaScriptException
     */
    public void setAudioSource(ESValue[] arguments)
    	throws EcmaScriptException
    {
    	// Exactly one argument is required, so an empty call fails here before the null check
    	// below.
    	checkArgumentsLength(arguments, 1);

    	ESValue value = arguments[0];
    	// A string is forwarded unchanged. Null is tested only after the string test fails, which
    	// gives a null-specific message instead of the type error.
    	if (value.isStringValue())
            owner.sendControl("DP_OUTPUT_AUDIOSOURCE", value.toString());
        else if (value == ESNull.theNull)
        	throw new EcmaScriptException("Parameter 'audioSource' cannot be null");
        else
        	throw new EcmaScriptException("Parameter 'audioSource' must be a string");
    }

    /**
     * @method public void setDynamicAudioSource([ESString])
     * @param arguments
     * @throws EcmaScriptException
     */
    public void setDynamicAudioSource(ESValue[] arguments)
    	throws EcmaScriptException
    {
    	checkArgumentsLength(arguments, 1);

    	ESValue value = arguments[0];
    	// Same rules as setAudioSource, sent under a different control name.
    	if (value.isStringValue())
            owner.sendControl("DP_OUTPUT_DYNAMICAUDIOSOURCE", value.toString());
        else if (value == ESNull.theNull)
        	throw new EcmaScriptException("Parameter 'dynamicAudioSource' cannot be null");
        else
        	throw new EcmaScriptException("Parameter 'dynamicAudioSource' must be a string");
    }
}

/*
 * Exposes two script-callable setters on an action dialogue component. Each setter checks that it
 * got one string argument and forwards it to the owning component as a named control message.
 * Script calls reach callInstanceBuiltInMethod, which matches the function name and runs the
 * setter; any other name goes to the parent class, so the base built-ins stay available.
 */
package com.norlabex.pk.ecmas.extensions.dialogue;

import FESI.Data.ESNull;
import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.pk.ecmas.extensions.IDialogueComponent;

/**
 * @class GTActionDialogueExtension
 *
 *
 */

public class GTActionDialogueExtension
	extends GTDialogueExtension
{
    private static final long serialVersionUID = -2430750366828163183L;

    /**
     * @constructor GTActionDialogueExtension
     * @param owner
     * @param ev
     */
    public GTActionDialogueExtension(IDialogueComponent owner, Evaluator ev)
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
        // Setters produce no value, so a recognised call returns script null; only the fallback
        // branch replaces this with the parent's result.
        ESValue retval = ESNull.theNull;

        // Names are matched exactly and case-sensitively; the hash argument is not consulted here
        // and is only passed through to the parent.
        if (functionName.equals("setGrammarReference"))
            setGrammarReference(arguments);
        else if (functionName.equals("setDtmfString"))
            setDtmfString(arguments);
        else
            retval = super.callInstanceBuiltInMethod(evaluator, target, functionName, hash, arguments);

        return retval;
    }

    /**
     * @method private void setGrammarReference([ESString])
     * @param arguments
     * @throws EcmaScriptException
     */
    private void setGrammarReference(ESValue[] arguments)
        throws EcmaScriptException
    {
    	// Calling with zero or two arguments fails here, before any control is sent.
    	checkArgumentsLength(arguments, 1);

    	ESValue value = arguments[0];
    	// The string test comes first; script null is not a string, so it drops to the next branch
    	// and gets a more specific message than other wrong types such as numbers.
    	if (value.isStringValue())
            owner.sendControl("DP_ACTION_GRAMMARREF", value.toString());
        else if (value == ESNull.theNull)
        	throw new EcmaScriptException("Parameter 'grammarReference' cannot be null");
        else
        	throw new EcmaScriptException("Parameter 'grammarReference' must be a string");
    }

    /**
     * @method private void setDtmfString([ESString])
     * @param arguments
     * @throws EcmaScriptException
     */
    private void setDtmfString(ESValue[] arguments)
        throws EcmaScriptException
    {
    	checkArgumentsLength(arguments, 1);

    	ESValue value = arguments[0];
    	// Same validation order as setGrammarReference; only the control name and error wording
    	// differ.
    	if (value.isStringValue())
            owner.sendControl("DP_ACTION_DTMFSTRING", value.toString());
        else if (value == ESNull.theNull)
        	throw new EcmaScriptException("Parameter 'dtmfString' cannot be null");
        else
        	throw new EcmaScriptException("Parameter 'dtmfString' must be a string");
    }
}

/*
 * Builds multi-part prompt controls for a dialogue component from script arguments. The dispatcher
 * maps setPrompt to a two-string message, and maps both setNoMatch and setNoInput to one shared
 * four-part builder that differs only in the control name it sends. Every message is the text
 * MULTI followed by the parts joined with _&_. Each call goes straight to the owner, so no state
 * is kept between calls.
 */
package com.norlabex.pk.ecmas.extensions.dialogue;

import FESI.Data.ESNull;
import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.pk.ecmas.extensions.IDialogueComponent;

/**
 * @class GTAllPrompts
 *
 */

public class GTAllPrompts
	extends GTDialogueExtensionInnerProperties
{
    private static final long serialVersionUID = -2895607945434715115L;

    /**
     * @constructor GTAllPrompts
     * @param owner
     * @param ev
     */
    public GTAllPrompts(IDialogueComponent owner, Evaluator ev)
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
        ESValue retval = ESNull.theNull;

        // Unlike the top-level extensions, an unknown name here is not passed to the parent; it
        // falls through and returns script null without error.
        if (functionName.equals("setPrompt"))
            setPrompt(arguments);
        else if (functionName.equals("setNoMatch"))
            setNoMatch(arguments);
        else if (functionName.equals("setNoInput"))
            setNoInput(arguments);

        return retval;
    }

    /**
     * @method private void setPrompt([ESString, ESString])
     * @param arguments[prompt, audio]
     * @throws EcmaScriptException
     */
    private void setPrompt(ESValue[] arguments)
        throws EcmaScriptException
    {
    	checkArgumentsLength(arguments, 2);

    	ESValue prompt = arguments[0];
    	ESValue audio = arguments[1];

    	// Null is tested before type, so a null in either slot reports the null message even if
    	// the other argument has the wrong type.
    	if (prompt != ESNull.theNull && audio != ESNull.theNull)
    	{
                // For example, prompt "welcome" and audio "hello.wav" produce the control value
                // MULTIwelcome_&_hello.wav.
                if (prompt.isStringValue() && audio.isStringValue())
                    owner.sendControl("DP_ALLPROMPTS_PROMPT", "MULTI" + prompt.toString() + "_&_" + audio.toString());
                else
                    throw new EcmaScriptException("Incorrect parameter type ('prompt' and 'audio' must be strings)");
        }
        else
            throw new EcmaScriptException("Parameters 'prompt' and 'audio' cannot be null");
    }

    /**
     * @method private void setNoMatch([ESString, ESString, ESString, ESNumber])
     * @param arguments[prompt, audio, event, location]
     * @throws EcmaScriptException
     */
    private void setNoMatch(ESValue[] arguments)
        	throws EcmaScriptException
        {
    	// Shares validation and formatting with setNoInput; only the control name passed in
    	// differs.
    	setNoMatchNoInput(arguments, "DP_ALLPROMPTS_NOMATCH");
        }

    /**
     * @method private void setNoInput([ESString, ESString, ESString, ESNumber])
     * @param arguments[prompt, audio, event, location]
     * @throws EcmaScriptException
     */
    private void setNoInput(ESValue[] arguments)
        throws EcmaScriptException
    {
    	setNoMatchNoInput(arguments, "DP_ALLPROMPTS_NOINPUT");
    }

    /**
     * @method private void setNoMatchNoInput(ESValue[], String)
     * @param arguments
     * @param method
     * @throws EcmaScriptException
     */
    private void setNoMatchNoInput(ESValue[] arguments, String method)
    	throws EcmaScriptException
    {
    	// Exactly four arguments are required; an omitted trailing location is rejected here
    	// rather than defaulted.
    	checkArgumentsLength(arguments, 4);

    	ESValue prompt = arguments[0];
    	ESValue audio = arguments[1];
    	ESValue event = arguments[2];
    	ESValue location = arguments[3];

    	// All four slots are checked for null before any type check, so one null gives the null
    	// message regardless of the other types.
    	if (prompt != ESNull.theNull && audio != ESNull.theNull && event != ESNull.theNull && location != ESNull.theNull)
    	{
            // Location must be a number while the other three must be strings, and the number is
            // turned into text with toString. For example, prompt "retry", audio "r.wav", event
            // "nomatch" and a location number yield MULTIretry_&_r.wav_&_nomatch_&_ followed by
            // that number's text form.
            if (prompt.isStringValue() && audio.isStringValue() && event.isStringValue() && location.isNumberValue())
                owner.sendControl(method, "MULTI" + prompt.toString() + "_&_" + audio.toString() + "_&_" + event.toString() + "_&_" + location.toString());
            else
                throw new EcmaScriptException("Incorrect parameter type ('prompt', 'audio' and 'event' must be strings and 'location' must be a number)");
    	}
        else
            throw new EcmaScriptException("Parameters 'prompt', 'audio', 'event' and 'location' cannot be null");
    }
}

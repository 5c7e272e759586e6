/*
 * Gives a form dialogue component two script getters that return nested property objects, and
 * passes every other call to the base extension. Each getter shares this object's owner and
 * evaluator with the new object, so controls sent through it reach the same component.
 */
package com.norlabex.pk.ecmas.extensions.dialogue;

import FESI.Data.ESNull;
import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.pk.ecmas.extensions.IDialogueComponent;

/**
 * @class GTFormDialogueExtension
 * 
 * 
 */

public class GTFormDialogueExtension
	extends GTDialogueExtension
{
    private static final long serialVersionUID = -6687974888380018363L;

    /**
     * @constructor GTFormDialogueExtension
     * @param owner
     * @param ev
     */
    public GTFormDialogueExtension(IDialogueComponent owner, Evaluator ev)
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

        // These getters return the new object to the script, unlike the setters in the other
        // extensions, which return null.
        if (functionName.equals("getAllPrompts"))
        	retval = getAllPrompts();
        else if (functionName.equals("getPlatformProperties"))
        	retval = getPlatformProperties();
        else
        	retval = super.callInstanceBuiltInMethod(evaluator, target, functionName, hash, arguments);

        return retval;
    }

    /**
     * @method private GTAllPrompts getAllPrompts()
     * @return The value GTAllPrompts.
     */
    private GTAllPrompts getAllPrompts()
    {
        // A fresh object is built on each call; it holds no state of its own, so two calls behave
        // the same.
        return new GTAllPrompts(owner, ev);
    }

    /**
     * @method private GTPlatformProperties getPlatformProperties()
     * @return the GTPlatformProperties.
     */
    private GTPlatformProperties getPlatformProperties()
    {
    	// Built like getAllPrompts: a new instance tied to the same owner.
    	return new GTPlatformProperties(owner, ev);
    }    
}

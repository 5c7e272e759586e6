/*
 * Lets a script set a named platform property on a dialogue component by sending one combined
 * control message that carries both the name and the value. Only setProperty is recognised; other
 * names return script null without reaching the parent class.
 */
package com.norlabex.pk.ecmas.extensions.dialogue;

import FESI.Data.ESNull;
import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.pk.ecmas.extensions.IDialogueComponent;

/**
 * @class GTPlatformProperties
 * 
 * 
 */

public class GTPlatformProperties
	extends GTDialogueExtensionInnerProperties
{
    private static final long serialVersionUID = 3694272081526648555L;

    /**
     * @constructor GTPlatformProperties
     * @param owner
     * @param ev
     */
    public GTPlatformProperties(IDialogueComponent owner, Evaluator ev)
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

        if (functionName.equals("setProperty"))
            setProperty(arguments);

        return retval;
    }

    /**
     * @method private void setProperty([ESString, ESString])
     * @param arguments[property, value]
     * @throws EcmaScriptException
     */
    private void setProperty(ESValue[] arguments)
    	throws EcmaScriptException
    {
    	// Both the property name and its value must be given; one or three arguments fail here.
    	checkArgumentsLength(arguments, 2);

    	ESValue property = arguments[0];
    	ESValue value = arguments[1];
    	// Null is checked before type, so a null name or value gives the null message whatever the
    	// other argument is.
    	if (property != ESNull.theNull && value != ESNull.theNull)
    	{
    		// The two values are joined by string concatenation, so property "timeout" and value
    		// "5s" produce MULTItimeout_&_5s.
    		if (property.isStringValue() && value.isStringValue())
    			owner.sendControl("DP_PLATFORMPROPTS_SET", "MULTI" + property + "_&_" + value);
            else
        	    throw new EcmaScriptException("Incorrect parameter  types ('destination' must be a string, 'value' must be a string)");
    	}
        else
        	throw new EcmaScriptException("Parameters 'property' and 'value' cannot be null");
    }
}

/*
 * Lets a script configure a call transfer on a dialogue component through five single-argument
 * setters. Each setter checks the argument's script type and forwards its text form to the owner
 * under its own control name. callInstanceBuiltInMethod maps the script-facing names, which carry
 * a setCallTransfer prefix, onto shorter Java method names. Nothing is stored: each call sends one
 * control immediately, so calling the same setter twice sends two controls.
 */
package com.norlabex.pk.ecmas.extensions.dialogue;

import FESI.Data.ESBoolean;
import FESI.Data.ESNull;
import FESI.Data.ESNumber;
import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.pk.ecmas.extensions.IDialogueComponent;

/**
 * @class GTCallTransferProperties
 *
 */

public class GTCallTransferProperties
	extends GTDialogueExtensionInnerProperties
{
    private static final long serialVersionUID = -1625012361224920242L;

    /**
     * @constructor GTCallTransferProperties
     * @param owner
     * @param ev
     */
    public GTCallTransferProperties(IDialogueComponent owner, Evaluator ev)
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
        // Every branch is a setter, so the result is always script null, including for names that
        // match none of the five and are silently ignored.
        ESValue retval = ESNull.theNull;

        // Script names differ from the Java names: setCallTransferBridged reaches
        // setBridgeTransfer, and setCallTransferConnectTimeout reaches setConnectTimeout.
        if (functionName.equals("setCallTransferBridged"))
            setBridgeTransfer(arguments);
        else if (functionName.equals("setCallTransferConnectTimeout"))
            setConnectTimeout(arguments);
        else if (functionName.equals("setCallTransferDestination"))
            setDestination(arguments);
        else if (functionName.equals("setCallTransferAudio"))
            setTransferAudio(arguments);
        else if (functionName.equals("setCallTransferMaxTime"))
            setMaxTime(arguments);

        return retval;
    }

    /**
     * @method public void setBridgeTransfer([ESBoolean])
     * @param arguments
     * @throws EcmaScriptException
     */
    public void setBridgeTransfer(ESValue[] arguments)
    	throws EcmaScriptException
    {
    	checkArgumentsLength(arguments, 1);

    	ESValue value = arguments[0];
    	// A boolean is sent as its string form. Null and every other type raise an error, with
    	// null checked second so it gets its own message.
    	if (value.isBooleanValue())
    		owner.sendControl("DP_CALLTRANSFER_BRIDGED", ((ESBoolean)value).toString());
    	else if (value == ESNull.theNull)
           	throw new EcmaScriptException("Parameter 'bridged' cannot be null");
    	else
           	throw new EcmaScriptException("Parameter 'bridged' must be a boolean");
    }

    /**
     * @method public void setConnectTimeout([ESNumber])
     * @param arguments
     * @throws EcmaScriptException
     */
    public void setConnectTimeout(ESValue[] arguments)
        	throws EcmaScriptException
    {
    	checkArgumentsLength(arguments, 1);

    	ESValue value = arguments[0];
    	// Only number values pass; a numeric string such as "30" is rejected with the type error
    	// rather than converted.
    	if (value.isNumberValue())
    	{
    		// The cast holds because isNumberValue was true; the number's text form becomes the
    		// control value.
    		ESNumber num = (ESNumber)value;
    		owner.sendControl("DP_CALLTRANSFER_TIMEOUT", num.toString());
    	}
    	else if (value == ESNull.theNull)
    		throw new EcmaScriptException("Parameter 'timeout' cannot be null");
    	else
    		throw new EcmaScriptException("Parameter 'timeout' must be a number");
    }

    /**
     * @method public void setDestination([ESString])
     * @param arguments
     * @throws EcmaScriptException
     */
    public void setDestination(ESValue[] arguments)
        	throws EcmaScriptException
    {
    	checkArgumentsLength(arguments, 1);

    	ESValue value = arguments[0];
    	// Any string is accepted, including an empty one; no format check is made on the
    	// destination text.
    	if (value.isStringValue())
           owner.sendControl("DP_CALLTRANSFER_DESTINATION", value.toString());
        else if (value == ESNull.theNull)
           throw new EcmaScriptException("Parameter 'destination' cannot be null");
        else
           throw new EcmaScriptException("Parameter 'destination' must be a string");
    }

    /**
     * @method public void setTransferAudio([ESString])
     * @param arguments
     * @throws EcmaScriptException
     */
    public void setTransferAudio(ESValue[] arguments)
    	throws EcmaScriptException
    {
    	checkArgumentsLength(arguments, 1);

    	ESValue value = arguments[0];
    	// Validated like setDestination; only the control name and error wording change.
    	if (value.isStringValue())
           owner.sendControl("DP_CALLTRANSFER_AUDIO", value.toString());
        else if (value == ESNull.theNull)
           throw new EcmaScriptException("Parameter 'audio' cannot be null");
        else
           throw new EcmaScriptException("Parameter 'audio' must be a string");
    }

    /**
     * @method public void setMaxTime([ESNumber])
     * @param arguments
     * @throws EcmaScriptException
     */
    public void setMaxTime(ESValue[] arguments)
    	throws EcmaScriptException
    {
    	checkArgumentsLength(arguments, 1);

    	ESValue value = arguments[0];
    	// Same number-only rule as setConnectTimeout; no range check is made, so zero or a
    	// negative value is forwarded unchanged.
    	if (value.isNumberValue())
    	{
    		ESNumber num = (ESNumber)value;
    		owner.sendControl("DP_CALLTRANSFER_MAXTIME", num.toString());
    	}
    	else if (value == ESNull.theNull)
    		throw new EcmaScriptException("Parameter 'maxtime' cannot be null");
    	else
    		throw new EcmaScriptException("Parameter 'maxtime' must be a number");
    }
}

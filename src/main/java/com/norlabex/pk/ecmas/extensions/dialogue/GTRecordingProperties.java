/*
 * Exposes four recording settings of a text field to scripts. callInstanceBuiltInMethod picks a
 * setter by function name, each setter validates its single argument, and a valid value is sent to
 * the owner as a string control message, with the owner cast to GTTextFieldControl. Nothing is
 * stored here, so a call takes effect only through the owner. Objects of this type are handed out
 * by the text field extension's getRecordingProperties.
 */
package com.norlabex.pk.ecmas.extensions.dialogue;

import FESI.Data.ESNull;
import FESI.Data.ESNumber;
import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.pk.ecmas.extensions.GTTextFieldControl;
import com.norlabex.pk.ecmas.extensions.IDialogueComponent;

/**
 * Container for the recording properties that can be used by text fields.
 */
public class GTRecordingProperties extends GTDialogueExtensionInnerProperties {
	private static final long serialVersionUID = 3304322203384560082L;

	public GTRecordingProperties(IDialogueComponent owner, Evaluator ev) {
		super(owner, ev);
	}

	public ESValue callInstanceBuiltInMethod(
		Evaluator evaluator,
		ESObject target,
		String functionName,
		int hash,
		ESValue[] arguments) throws EcmaScriptException {
		// Every branch returns null, and an unknown function name is silently ignored rather than
		// passed to a superclass, unlike in the text field and text label extensions.
		ESValue retval = ESNull.theNull;
		if (functionName.equals("setMaxLength")) {
			setMaxLength(arguments);
		} else if (functionName.equals("setFinalSilence")) {
			setFinalSilence(arguments);
		} else if (functionName.equals("setBeep")) {
			setBeep(arguments);
		} else if (functionName.equals("setDtmfTerminator")) {
			setDtmfTerminator(arguments);
		}
		return retval;
	}

	public void setMaxLength(ESValue[] arguments)
		throws EcmaScriptException {
		checkArgumentsLength(arguments, 1);
		ESValue value = arguments[0];
		// Only a number is accepted; a numeric string such as "30" is not converted and ends up in
		// the last branch.
		if (value.isNumberValue()) {
			// The cast relies on the isNumberValue check above, and the owner must be a
			// GTTextFieldControl for the send on the next line to succeed.
			ESNumber num = (ESNumber) value;
			((GTTextFieldControl) owner).sendControl("DP_RECPROPTS_MAXLENGTH", num.toString());
		} else if (value == ESNull.theNull) {
			// Null is tested after the type check because it is neither a number nor a boolean, so
			// this branch only gives it its own message instead of the generic type error.
			throw new EcmaScriptException("Parameter 'maxLength' cannot be null");
		} else {
			throw new EcmaScriptException("Parameter 'maxLength' must be a number");
		}
	}

	public void setFinalSilence(ESValue[] arguments)
		throws EcmaScriptException {
		checkArgumentsLength(arguments, 1);
		ESValue value = arguments[0];
		if (value.isNumberValue()) {
			ESNumber num = (ESNumber) value;
			((GTTextFieldControl) owner).sendControl("DP_RECPROPTS_FINALSILENCE", num.toString());
		} else if (value == ESNull.theNull) {
			throw new EcmaScriptException("Parameter 'finalSilence' cannot be null");
		} else {
			throw new EcmaScriptException("Parameter 'finalSilence' must be a number");
		}
	}

	public void setBeep(ESValue[] arguments)
		throws EcmaScriptException {
		checkArgumentsLength(arguments, 1);
		ESValue value = arguments[0];
		// Beep and the DTMF terminator take booleans, sent as the value's own string form, while
		// maxLength and finalSilence take numbers.
		if (value.isBooleanValue()) {
			((GTTextFieldControl) owner).sendControl("DP_RECPROPTS_BEEP", value.toString());
		} else if (value == ESNull.theNull) {
			throw new EcmaScriptException("Parameter 'beep' cannot be null");
		} else {
			throw new EcmaScriptException("Parameter 'beep' must be a boolean");
		}
	}

	public void setDtmfTerminator(ESValue[] arguments)
		throws EcmaScriptException {
		checkArgumentsLength(arguments, 1);
		ESValue value = arguments[0];
		if (value.isBooleanValue()) {
			((GTTextFieldControl) owner).sendControl("DP_RECPROPTS_TERMINATOR", value.toString());
		} else if (value == ESNull.theNull) {
			throw new EcmaScriptException("Parameter 'terminator' cannot be null");
		} else {
			throw new EcmaScriptException("Parameter 'terminator' must be a boolean");
		}
	}
}

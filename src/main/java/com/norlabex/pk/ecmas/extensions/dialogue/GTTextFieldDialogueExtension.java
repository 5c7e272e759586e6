/*
 * Adds text-field script methods on top of the input extension. The grammar reference and input
 * type are validated as strings and sent to the owner as control messages, getRecordingProperties
 * hands back a recording-properties object bound to the same owner and evaluator, and any other
 * name falls through to the superclass dispatcher.
 */
package com.norlabex.pk.ecmas.extensions.dialogue;

import FESI.Data.ESNull;
import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.pk.ecmas.extensions.IDialogueComponent;

public class GTTextFieldDialogueExtension extends GTInputDialogueExtension {
	private static final long serialVersionUID = 3040545655373326834L;

	public GTTextFieldDialogueExtension(IDialogueComponent owner, Evaluator ev) {
		super(owner, ev);
	}

	public ESValue callInstanceBuiltInMethod(
		Evaluator evaluator,
		ESObject target,
		String functionName,
		int hash,
		ESValue[] arguments) throws EcmaScriptException {
		ESValue retval = ESNull.theNull;
		if (functionName.equals("setGrammarReference")) {
			setGrammerReference(arguments);
		} else if (functionName.equals("setInputType")) {
			setInputType(arguments);
		} else if (functionName.equals("getRecordingProperties")) {
			retval = getRecordingProperties();
		} else {
			// Delegation keeps the input extension's methods reachable from scripts, and its
			// return value becomes the script's result.
			retval = super.callInstanceBuiltInMethod(evaluator, target, functionName, hash, arguments);
		}
		return retval;
	}

	private void setGrammerReference(ESValue[] arguments) throws EcmaScriptException {
		checkArgumentsLength(arguments, 1);
		ESValue value = arguments[0];
		// Only a string passes; a number is not converted and fails with the 'must be a string'
		// message.
		if (value.isStringValue()) {
			owner.sendControl("DP_TEXTFIELD_GRAMMARREF", value.toString());
		} else if (value == ESNull.theNull) {
			throw new EcmaScriptException("Parameter 'grammarReference' cannot be null");
		} else {
			throw new EcmaScriptException("Parameter 'grammarReference' must be a string");
		}
	}

	private void setInputType(ESValue[] arguments) throws EcmaScriptException {
		checkArgumentsLength(arguments, 1);
		ESValue value = arguments[0];
		if (value.isStringValue()) {
			owner.sendControl("DP_TEXTFIELD_INPUTTYPE", value.toString());
		} else if (value == ESNull.theNull) {
			throw new EcmaScriptException("Parameter 'inputType' cannot be null");
		} else {
			throw new EcmaScriptException("Parameter 'inputType' must be a string");
		}
	}

	private GTRecordingProperties getRecordingProperties() {
		// A new object is built on every call and keeps no state of its own, so objects from
		// separate calls all write to the same owner.
		return new GTRecordingProperties(owner, ev);
	}
}

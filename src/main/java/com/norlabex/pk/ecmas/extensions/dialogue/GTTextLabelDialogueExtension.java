/*
 * Adds call-transfer script methods to the output extension. setCallTransferEnabled validates a
 * boolean and sends it to the owner as a control message, getCallTransferProperties returns a new
 * properties object sharing the owner and evaluator, and other names go to the superclass.
 */
package com.norlabex.pk.ecmas.extensions.dialogue;

import FESI.Data.ESBoolean;
import FESI.Data.ESNull;
import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.pk.ecmas.extensions.IDialogueComponent;

public class GTTextLabelDialogueExtension extends GTOutputDialogueExtension {
	private static final long serialVersionUID = -5076530941966908084L;

	public GTTextLabelDialogueExtension(IDialogueComponent owner, Evaluator ev) {
		super(owner, ev);
	}

	public ESValue callInstanceBuiltInMethod(
		Evaluator evaluator,
		ESObject target,
		String functionName,
		int hash,
		ESValue[] arguments) throws EcmaScriptException {
		ESValue retval = ESNull.theNull;
		if (functionName.equals("setCallTransferEnabled")) {
			setCallTransferEnabled(arguments);
		} else if (functionName.equals("getCallTransferProperties")) {
			retval = getCallTransferProperties();
		} else {
			// Unhandled names are delegated so the output extension's methods stay callable from
			// scripts.
			retval = super.callInstanceBuiltInMethod(evaluator, target, functionName, hash, arguments);
		}
		return retval;
	}

	private void setCallTransferEnabled(ESValue[] arguments) throws EcmaScriptException {
		checkArgumentsLength(arguments, 1);
		ESValue value = arguments[0];
		if (value.isBooleanValue()) {
			// The ESBoolean cast relies on the isBooleanValue test just above.
			owner.sendControl("DP_TEXTLABEL_CTENABLED", ((ESBoolean) value).toString());
		} else if (value == ESNull.theNull) {
			throw new EcmaScriptException("Parameter 'enabled' cannot be null");
		} else {
			throw new EcmaScriptException("Parameter 'enabled' must be a boolean");
		}
	}

	private GTCallTransferProperties getCallTransferProperties() {
		// Built fresh on each call, with the same owner and evaluator as this extension.
		return new GTCallTransferProperties(owner, ev);
	}
}

/*
 * Adds one script method to a paragraph control: getDialogueExtension, which returns a
 * GTOutputDialogueExtension bound to this control and to the form's evaluator. Dispatch matches on
 * the function name alone, without the hash test. All other calls, and sendControl, pass straight
 * to GTFormControl.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESNull;
import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.pk.ecmas.extensions.dialogue.GTOutputDialogueExtension;

public class GTFormParagraphControl extends GTFormControl implements IDialogueComponent
{
	private static final long serialVersionUID = 1525490083727655308L;

	GTOutputDialogueExtension dialogueExtension;

	public GTFormParagraphControl(FormPrototype fPrototype, int componentId)
	{
		super(fPrototype, componentId);
	}

	public ESValue callInstanceBuiltInMethod(
		Evaluator evaluator,
		ESObject thisObject,
		String functionName,
		int hash,
		ESValue[] arguments)
		throws EcmaScriptException
	{
		ESValue retval = ESNull.theNull;

		if (functionName.equals("getDialogueExtension"))
		{
			retval = getDialogueExtension();
		}
		else
		{
			retval = super.callInstanceBuiltInMethod(evaluator, thisObject, functionName, hash, arguments);
		}

		return retval;

	}

	private GTOutputDialogueExtension getDialogueExtension()
	{
		// A new extension is built on every call; the dialogueExtension field is neither read nor
		// set here.
		return new GTOutputDialogueExtension(this, formPrototype.getEvaluator());
	}

	public void sendControl(String type, String value) throws EcmaScriptException
	{
		super.sendControl(type, value);
	}
}

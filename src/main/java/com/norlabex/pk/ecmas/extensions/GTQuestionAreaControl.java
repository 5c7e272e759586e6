/*
 * Script-side control for a question area on a form. It handles three script methods, setRowSize,
 * setBackground and setForeground, by sending one client command with command ID 214 and an
 * attribute code. Any other name is handled by GTFormControl.
 */
package com.norlabex.pk.ecmas.extensions;

import FESI.Data.ESNull;
import FESI.Data.ESObject;
import FESI.Data.ESValue;
import FESI.Exceptions.EcmaScriptException;
import FESI.Interpreter.Evaluator;

import com.norlabex.pk.ecmas.common.Command;

class GTQuestionAreaControl extends GTFormControl {

	private static final long			serialVersionUID	= -2213891480333779958L;
	/**
	 * The name is interned and its hash cached, so dispatch can compare ints before doing the full
	 * string comparison.
	 */
	private static final String			setRowSizeString	= "setRowSize".intern();
	private static final int			setRowSizeHash		= GTQuestionAreaControl.setRowSizeString.hashCode();

	GTQuestionAreaControl(final FormPrototype fPrototype, final int componentId) {
		super(fPrototype, componentId);
	}

	@Override
	public ESValue callInstanceBuiltInMethod(final Evaluator evaluator, final ESObject target, final String functionName,
			final int hash, final ESValue[] arguments) throws EcmaScriptException {
		// All three handled methods return null to the script; only names passed to the superclass
		// can produce a different value.
		ESValue retval = ESNull.theNull;
		if (hash == GTQuestionAreaControl.setRowSizeHash && functionName.equals(GTQuestionAreaControl.setRowSizeString)) {
			// Takes exactly one integer argument and sends it as attribute code 12 through the
			// integer overload of sendCommandSetting.
			final int limit = checkFor1IntegerArg(arguments);
			sendCommandSetting(12, limit);
		} else if (hash == GTFormControl.setBackgroundHash && functionName.equals("setBackground")) {
			// The colour string is converted by the client before sending; setForeground below
			// does the same but sends attribute code 4 instead of 3.
			final String colour = client.evaluateColour(checkFor1StringArg(arguments));
			sendCommandSetting(3, colour);
		} else if (hash == GTFormControl.setForegroundHash && functionName.equals("setForeground")) {
			final String colour = client.evaluateColour(checkFor1StringArg(arguments));
			sendCommandSetting(4, colour);
		} else {
			retval = super.callInstanceBuiltInMethod(evaluator, target, functionName, hash, arguments);
		}
		return retval;
	}

	/**
	 * String-valued setting: the attribute code goes in CommandArg and the value in
	 * CommandCharArg.
	 */
	protected void sendCommandSetting(final int attributeType, final String value) {
		final Command command = new Command();
		command.CommandID = 214;
		command.CommandArg = attributeType;
		command.CommandCharArg = value;
		client.sendCommand(command);
	}

	/**
	 * Integer-valued setting: the same command ID and attribute field, but the value goes in
	 * CommandArg2.
	 */
	protected void sendCommandSetting(final int attributeType, final int value) {
		final Command command = new Command();
		command.CommandID = 214;
		command.CommandArg = attributeType;
		command.CommandArg2 = value;
		client.sendCommand(command);
	}
}

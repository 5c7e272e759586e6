package com.norlabex.pk.tpl.dictionary.display;

import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.ecmas.common.Command;
import com.norlabex.pk.ecmas.common.IClient;
import com.norlabex.pk.tpl.dictionary.IntegerDictionaryValue;
import com.norlabex.pk.tpl.dictionary.system.IContextSensitive;
import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.types.TplException;

public class QuestionRowsValue extends IntegerDictionaryValue implements IContextSensitive {

	private ITplContext m_context;
	
	/**
	 * Sends the number of question rows to the client UI.
	 * This keeps the client display in sync with the TPL value.
	 */
    public void setValueAsNumber(double number) throws TplException {
		// Stored through the parent first, so the value is kept even if sending fails.
		super.setValueAsNumber(number);
		Command command = new Command();
		command.CommandID = 214;
		command.CommandArg = 12;
		// The cast truncates, so 3.7 sends 3. Values outside the int range clamp.
		command.CommandArg2 = (int)number;
		// Logs the double as passed, so the log can show 3.7 while the client receives 3.
		ShipsLog.out.asDebug("Setting Question Rows to " + number);
		// Requires setContext to have been called first.
		IClient client = m_context.getEvaluator().getClientInterface();
		client.sendCommand(command);
    }

	/* (non-Javadoc)
	 * @see com.norlabex.pk.tpl.dictionary.system.IContextSensitive#setContext(com.norlabex.pk.tpl.interfaces.ITplContext)
	 */
	public void setContext(ITplContext context) throws TplException {
		m_context = context;
	}
	
}

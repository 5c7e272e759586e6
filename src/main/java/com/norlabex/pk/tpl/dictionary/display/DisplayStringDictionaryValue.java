/*
 * Stores a string value and, on each assignment, sends it to the client UI as a command built from
 * the constructor's command ID and argument. Number and date assignments also send, because the
 * parent class routes them through setValueAsString. setContext must be called before any
 * assignment, since sending reads the client from the stored context.
 */
package com.norlabex.pk.tpl.dictionary.display;

import com.norlabex.pk.ecmas.common.Command;
import com.norlabex.pk.ecmas.common.IClient;
import com.norlabex.pk.tpl.dictionary.StringDictionaryValue;
import com.norlabex.pk.tpl.dictionary.system.IContextSensitive;
import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.types.TplException;

public class DisplayStringDictionaryValue extends StringDictionaryValue implements IContextSensitive {

	private ITplContext m_context;
	protected int m_commandID;
	protected int m_commandArg;
	
	public DisplayStringDictionaryValue(int commandID, int commandArg) {
		m_commandID = commandID;
		m_commandArg = commandArg;
	}

    /**
     * Sends the value to the client UI.
     * This allows the client display to be kept in sync with TPL values.
     */
    public void setValueAsString(String value) throws TplException {
            // The value is stored before the send, so it stays set even if sending throws.
            super.setValueAsString(value);
            Command command = new Command();
	    command.CommandID = m_commandID;
	    command.CommandArg = m_commandArg;
	    // The string is sent as given. For example, setValueAsNumber(3) sends "3.0" because the
	    // parent formats numbers with Double.toString.
	    command.CommandCharArg = value;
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

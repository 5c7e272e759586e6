package com.norlabex.pk.tpl.dictionary.display;

import com.norlabex.pk.ecmas.common.Command;
import com.norlabex.pk.ecmas.common.IClient;
import com.norlabex.pk.tpl.dictionary.StringDictionaryValue;
import com.norlabex.pk.tpl.dictionary.system.IContextSensitive;
import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.types.TplException;

/**
 * setContext must be called before any set, or the send below throws NullPointerException.
 */
public class DisplayIconisedValue extends StringDictionaryValue implements IContextSensitive {

        private ITplContext m_context;

        /**
         * Sends an icon on/off command to the client UI.
         * This allows the client icons to be kept in sync with TPL values.
         */
        public void setValueAsString(String value) throws TplException {
                // The value is stored before the command is sent, so it is kept even if sending
                // fails.
                super.setValueAsString(value);
                Command command = new Command();
		// Only "Y" or "y" turns the icon on. Anything else, "Yes" included, turns it off.
		if (value.equalsIgnoreCase("Y")) {
			command.CommandID = 215; // icon on
		} else {
			command.CommandID = 216; // icon off
		}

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

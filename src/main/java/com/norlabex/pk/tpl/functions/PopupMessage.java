/*
 * Implements POPUP_MESSAGE by sending the first call parameter as a prompt to the connected
 * client, coloured with the DIALOG foreground and background items. With no client the statement
 * does nothing. A send failure becomes a TplException.
 */
package com.norlabex.pk.tpl.functions;

import com.norlabex.common.client.grasp.ClientCommunicationException;
import com.norlabex.pk.ecmas.common.IClient;
import com.norlabex.pk.tpl.dictionary.Dictionary;
import com.norlabex.pk.tpl.interfaces.ITplContext;
import com.norlabex.pk.tpl.types.CallStatement;
import com.norlabex.pk.tpl.types.TplException;

/**
 * POPUP_MESSAGE call statement.
 *
 */

public class PopupMessage extends CallStatement {

    /**
     * Constructor (no parameters)
     */
    public PopupMessage() {
        super("POPUP_MESSAGE");
    }

    public void execute(ITplContext context) throws TplException {
		
		IClient client = context.getEvaluator().getClientInterface();
		
		// A missing client is skipped silently, whereas POPDOWN_MESSAGE raises an error in that
		// case.
		if(client != null)
		{
			// The information text is always sent empty, so only the prompt carries the message.
			String itext = "";
			Dictionary dictionary = context.getDictionary();
			String iprompt = getParamAsString(context, 0);

	       	String foreground = dictionary.getItem("DIALOG", "Foreground").getValueAsString();
	        String background = dictionary.getItem("DIALOG", "Background").getValueAsString();
	    
			try {
				// The argument order is text, prompt, background, foreground, which differs from
				// the order the colours were read in above.
				client.sendInformation(itext,iprompt,background,foreground);
			}
			catch(ClientCommunicationException cce) {
				throw new TplException("Client Session send error when sending Message Information");
			}
		}
	}
}

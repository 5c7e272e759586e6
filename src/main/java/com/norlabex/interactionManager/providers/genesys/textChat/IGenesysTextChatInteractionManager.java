/*
 * Text-chat interaction manager contract for Genesys, adding access to the connection manager that
 * the channel provider passes to shutdown and listener clean-up.
 */
package com.norlabex.interactionManager.providers.genesys.textChat;

import com.norlabex.interactionManager.providers.genesys.GTGenesysConnectionManager;
import com.norlabex.interactionManager.textChatInteraction.ITextChatInteractionManager;

public interface IGenesysTextChatInteractionManager extends
		ITextChatInteractionManager<IGenesysTextChatInteractionWrapper> {

	GTGenesysConnectionManager getConnectionManager();

}

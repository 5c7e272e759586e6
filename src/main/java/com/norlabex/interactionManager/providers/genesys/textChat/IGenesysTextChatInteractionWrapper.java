/*
 * Wrapper contract for Genesys chats: it adds the setter for the underlying InteractionChat, the
 * outgoing-transfer flag, and the attached-data key under which a transfer stores the transferring
 * agent's nickname.
 */
package com.norlabex.interactionManager.providers.genesys.textChat;

import com.genesyslab.ail.InteractionChat;
import com.norlabex.interactionManager.textChatInteraction.ITextChatInteractionWrapper;

public interface IGenesysTextChatInteractionWrapper
	extends ITextChatInteractionWrapper {
	
	static final String TRANSFERRING_AGENT_NICKNAME = "TRANSFERRING_AGENT_NICKNAME";
	
	public void setInteractionChat(InteractionChat interactionChat);

	public boolean isOutgoingTransfer();
	
	public void setOutgoingTransfer(boolean flag);

}

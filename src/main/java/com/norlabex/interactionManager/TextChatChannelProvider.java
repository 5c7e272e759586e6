package com.norlabex.interactionManager;

import com.norlabex.common.comms.ICobrowseRequestListener;
import com.norlabex.interactionManager.textChatInteraction.ITextChatMessage;
import com.norlabex.interactionManager.textChatInteraction.TextChatInteraction;
import com.norlabex.interactionManager.textChatInteraction.TextChatTranscript;

/**
 * ChannelProvider methods called on a text chat interaction. The provider is also the chat channel
 * that the session's co-browse window talks to, once a chat has been escalated to co-browse.
 */
public interface TextChatChannelProvider extends ChannelProvider, ICobrowseRequestListener {
	/**
	 * Pass a message to the channel provider to add to the transcript
	 * window for all agents in an interaction to see.
	 * @param interaction the interaction to add the message to
	 * @param message the message to add
	 */
	void sendMessage(TextChatInteraction interaction, ITextChatMessage message);
	
	/**
	 * Show a drop message in a chat session.
	 * @param interaction the interaction to a text message drop
	 * @param dropMsg the text message to notify for the interaction drop event
	 */	
	void sendDropMessage(TextChatInteraction interaction, ITextChatMessage dropMsg);
	
	/**
	 * Retrieves a transcript with a given id.
	 * @param id identifier associated with an interaction
	 * @return a TextChatTranscript object associated with
	 *         the given id
	 */
	TextChatTranscript getTranscriptById(String id);
	
	/**
	 * Gets whether an interaction is already in progress.
	 * @return true if an interaction is being processed,
	 *         false otherwise
	 */
	boolean isInteractionInProgress();
}

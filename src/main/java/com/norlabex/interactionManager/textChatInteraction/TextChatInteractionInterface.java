package com.norlabex.interactionManager.textChatInteraction;

import com.norlabex.interactionManager.InteractionInterface;

import java.util.List;

/**
 * General text chat interaction.
 * 
 * @see InteractionInterface
 * 
 * @see com.norlabex.interactionManager.textChatInteraction.TextChatInteractionException
 * @see com.norlabex.interactionManager.textChatInteraction.ITextChatMessage
 * 
 */
public interface TextChatInteractionInterface extends InteractionInterface {

	/**
	 * Sends a chat message through to the chat provider.
	 * 
	 * @param chatmessage
	 *            the chat message to send.
	 * 
	 * 
	 */
	public void sendMessage(ITextChatMessage chatmessage);

	/**
	 * sends a final message on the channel before the disconnection of the
	 * agent or customer
	 */
	public void sendDropMessage(ITextChatMessage chatmessage);

	/**
	 * Sends a whisper message to an agent user.
	 * 
	 * @param agentUserName
	 *            the username of the person to send the whisper message to.
	 * @param messageToWhisper
	 *            the whisper textual message.
	 * 
	 * @see #sendMessage(ITextChatMessage)
	 */
	public void whisper(String agentUserName, String messageToWhisper);

	/**
	 * 
	 * Signals that the sender is typing.
	 */
	public void composing();

	/*
	 * Returns the current chat transcript.
	 * 
	 * @return the current chat transcript or null if no transcript is available
	 * (yet).
	 */
	public TextChatTranscript getTranscript();

	/**
	 * Updates the assignment of a channel to agent groups.
	 * 
	 * @param iChannelId
	 *            the channel id
	 * @param assignedAgentGroups
	 * @param unassignedAgentGroups
	 * @return the result reported by the provider, false on error
	 */
	public boolean updateIChannelToAgentGroupAssignment(String iChannelId,
			List assignedAgentGroups, List unassignedAgentGroups);

	/**
	 * Joins an existing chat.
	 */
	public void bargeIn();

	/**
	 * Escalates the chat to co-browse.
	 */

	public void escalateToCobrowse();
}

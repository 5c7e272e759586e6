package com.norlabex.interactionManager.textChatInteraction;

import java.util.ArrayList;
import java.util.List;

/**
 * This object holds the Chat transcript for current chat session.
 * 
 * 
 */
public class TextChatTranscript {
	private List<TextChatMessage> messages = new ArrayList<TextChatMessage>();

	public void setMessages(List<TextChatMessage> messages) {
		// The list is stored as given, not copied, so later changes by the caller show up in this
		// transcript and the reverse.
		this.messages = messages;
	}

	public List<TextChatMessage> getMessages() {
		return messages;
	}

	public void addMessage(ITextChatMessage message) {
		// The raw List type is what lets an ITextChatMessage be added to a list declared for
		// TextChatMessage.
		List messages = getMessages();
		messages.add(message);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (TextChatMessage message : messages) {
			// Each message is followed by "\n", so a non-empty result ends with a newline and an
			// empty transcript yields "".
			sb.append(message).append("\n");
		}
		return sb.toString();
	}
}

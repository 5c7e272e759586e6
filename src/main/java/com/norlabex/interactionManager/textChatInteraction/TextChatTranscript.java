/*
 * Keeps the ordered messages of one chat session and renders them as text, one message per line in
 * list order.
 */
package com.norlabex.interactionManager.textChatInteraction;

import java.util.ArrayList;
import java.util.List;

/**
 * This object holds the Chat transcript for current chat session.
 * 
 * 
 */
public class TextChatTranscript {
	private List<ITextChatMessage> messages = new ArrayList<ITextChatMessage>();

	public void setMessages(List<ITextChatMessage> messages) {
		// Stores the given list itself, not a copy, so addMessage then appends to the caller's
		// list.
		this.messages = messages;
	}

	public List<ITextChatMessage> getMessages() {
		return messages;
	}

	public void addMessage(ITextChatMessage message) {
		List<ITextChatMessage> messages = getMessages();
		messages.add(message);
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (ITextChatMessage message : messages) {
			sb.append(message).append("\n");
		}
		return sb.toString();
	}
}

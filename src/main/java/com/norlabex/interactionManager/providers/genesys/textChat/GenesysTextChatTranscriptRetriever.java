/*
 * Finds a chat by transcript ID through the Genesys interaction manager and copies its messages
 * into a TextChatTranscript. The ID is normalised first, then looked up among live interactions
 * and, if none is found, in the archive. Any exception is logged and the caller gets null, as it
 * also does when neither lookup finds the chat.
 */
package com.norlabex.interactionManager.providers.genesys.textChat;

import com.genesyslab.ail.ChatMessage;
import com.genesyslab.ail.InteractionChat;
import com.genesyslab.ail.InteractionManager;
import com.norlabex.common.interfaces.ILog;
import com.norlabex.interactionManager.textChatInteraction.ITextChatMessage;
import com.norlabex.interactionManager.textChatInteraction.ITextChatTranscriptRetriever;
import com.norlabex.interactionManager.textChatInteraction.TextChatMessage;
import com.norlabex.interactionManager.textChatInteraction.TextChatTranscript;

import java.util.Date;

public class GenesysTextChatTranscriptRetriever implements
	ITextChatTranscriptRetriever {
	
	private static final String BLANK = "";
	private static final String DASH = "-";
	private static final String ID_PREFIX = "Chat_";
	private InteractionManager interactionManager;
	private ILog log;
	
	public GenesysTextChatTranscriptRetriever(InteractionManager interactionManager,
			ILog log) {
		
		this.interactionManager = interactionManager;
		this.log = log;
	}

	/**
	 * The archive lookup (true) runs only when the live lookup (false) returns null.
	 */
	@Override
	public TextChatTranscript getTranscriptById(String transcriptID) {
		TextChatTranscript textChatTranscript = null;
		try {
			String convertedTranscriptID = convertTranscriptID(transcriptID);
			getLog().asDebug("Looking up transcript by ID - " + convertedTranscriptID);
			
			InteractionChat interactionChat = lookupInteractionChat(convertedTranscriptID, false);
			if (interactionChat == null) {
				interactionChat = lookupInteractionChat(convertedTranscriptID, true);
			}
			
			if (interactionChat != null) {
				textChatTranscript = convertTranscript(interactionChat);
			}
		} catch (Exception e) {
			getLog().asError("A problem occurred when trying to retrieve text chat transcript");
			getLog().asError(e);
		}
		
		
		return textChatTranscript;
	}

	private InteractionChat lookupInteractionChat(String convertedTranscriptID, boolean archive) {
		return (InteractionChat)interactionManager.getInteractionByDBID(convertedTranscriptID, archive);
	}

	/**
	 * Removes the "Chat_" prefix and everything from the first dash onward. For example,
	 * "Chat_0001-2" becomes "0001" and "0001" stays "0001". replace removes every occurrence of
	 * the prefix, not only the leading one.
	 */
	private String convertTranscriptID(String transcriptID) {
		String convertedTranscriptID = transcriptID;
		if (transcriptID.startsWith(ID_PREFIX)) {
			convertedTranscriptID = convertedTranscriptID.replace(ID_PREFIX, BLANK);
		}
		
		if (convertedTranscriptID.contains(DASH)) {
			int indexOf = convertedTranscriptID.indexOf(DASH);
			convertedTranscriptID = convertedTranscriptID.substring(0, indexOf);
		}
		return convertedTranscriptID;
	}

	/**
	 * Messages are added in the order getMessages returns them.
	 */
	private TextChatTranscript convertTranscript(InteractionChat interactionChat) {
		TextChatTranscript textChatTranscript = new TextChatTranscript();
		for (ChatMessage message : interactionChat.getMessages()) {
			addMessage(textChatTranscript, message);
		}
		return textChatTranscript;
	}

	/**
	 * Each message keeps its text, its sender's nickname and its date as epoch milliseconds; a
	 * message without a date or party would raise an exception here, which getTranscriptById logs.
	 */
	private void addMessage(TextChatTranscript textChatTranscript,
			ChatMessage message) {
		String messageText = extractMessageText(message);
		long time = extractMessageTimestamp(message).getTime();
		ITextChatMessage textChatMessage = new TextChatMessage.TextChatMessageBuilder(messageText, time).sender(extractMessageSender(message)).createMessage();
		textChatTranscript.addMessage(textChatMessage);
	}

	private String extractMessageSender(ChatMessage message) {
		return message.getParty().getNickName();
	}

	private String extractMessageText(ChatMessage message) {
		return message.getText();
	}

	private Date extractMessageTimestamp(ChatMessage message) {
		return message.getDate();
	}
	
	private ILog getLog() {
		return log;
	}

}

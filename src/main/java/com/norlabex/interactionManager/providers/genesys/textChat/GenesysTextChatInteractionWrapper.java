/*
 * Adapts a Genesys chat interaction to the framework's wrapper: each action goes to the wrapped
 * InteractionChat, and RequestFailedException is rethrown as TextChatInteractionException.
 * setInteractionChat must be called before any other method that uses the chat, or those calls
 * will fail on a null reference. The outgoingTransfer flag links singleStepTransfer to
 * markTextChatInteractionWorkDone, so a chat transferred away is not marked done by this agent.
 * Most methods are synchronized on the wrapper, so chat calls from different threads do not
 * interleave.
 */
package com.norlabex.interactionManager.providers.genesys.textChat;

import com.genesyslab.ail.InteractionChat;
import com.genesyslab.ail.exception.RequestFailedException;
import com.norlabex.common.interfaces.ILog;
import com.norlabex.interactionManager.IChannelProviderController;
import com.norlabex.interactionManager.textChatInteraction.BaseTextChatInteractionWrapper;
import com.norlabex.interactionManager.textChatInteraction.ITextChatMessage;
import com.norlabex.interactionManager.textChatInteraction.TextChatInteraction;
import com.norlabex.interactionManager.textChatInteraction.TextChatInteractionException;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;

public class GenesysTextChatInteractionWrapper
	extends
		BaseTextChatInteractionWrapper
	implements
		IGenesysTextChatInteractionWrapper{

	private InteractionChat interactionChat;
	/**
	 * Set only by a transfer attempt and cleared again if that attempt fails.
	 */
	private boolean outgoingTransfer;

	
	public GenesysTextChatInteractionWrapper(
			TextChatInteraction interaction, ILog log) {
		
		super(interaction, log);
	}
	
	@Override
	public synchronized void setInteractionChat(
			InteractionChat interactionChat) {
		
		this.interactionChat = interactionChat;
	}

	/**
	 * Stores the agent's chat user name in the attached data before answering, so the answered
	 * chat carries it; a failure in either step becomes a TextChatInteractionException.
	 */
	@Override
	public synchronized boolean acceptTextChatInteraction()
	throws TextChatInteractionException {
		
		try {
			
			// Attach the agent's chat user name before answering
			Map<String, String> interactionData = new HashMap<String, String>();
			interactionData.put("AGENT_CHAT_USERNAME", this.interactionChat.getUserName());
			addUserData(interactionData);
			
			interactionChat.answerCall(null);
			return true;		
		} catch (RequestFailedException e) {
			throw new TextChatInteractionException(e);
		}
		
	}

	/**
	 * Returns false once the release request succeeds.
	 */
	@Override
	public synchronized boolean dropTextChatInteraction(String reason)
	throws TextChatInteractionException {
		
		try {
			interactionChat.releaseCall(null);
			return false;
		} catch (RequestFailedException e) {
			throw new TextChatInteractionException(e);
		}
		
	}

	@Override
	public synchronized void sendMessage(ITextChatMessage message)
	throws TextChatInteractionException {
		
		try {
			interactionChat.sendMessage(message.getMessage());
		} catch (RequestFailedException e) {
			throw new TextChatInteractionException(e);
		}
		
	}
	
	@Override
	public synchronized void markTextChatInteractionWorkDone()
	throws TextChatInteractionException {
		
		try {
			// Do not mark the work done once an outgoing
			// transfer has occurred.
			if (!this.isOutgoingTransfer()) {
				interactionChat.markDone();
			}
			
		} catch (RequestFailedException e) {
			throw new TextChatInteractionException(e);
		} 
		
	}
	
	/**
	 * Values that are not Strings are skipped; for example, an entry holding a number does not
	 * appear in the returned map.
	 */
	@Override
	public synchronized Map<String, String> getUserData() {
		// Only return String values
		Map<String, Object> attachedData = interactionChat.getAttachedData();
		Map<String, String> result = new HashMap<String, String>();
		Iterator<Entry<String, Object>> iter = attachedData.entrySet().iterator();
		while (iter.hasNext()) {
			Entry<String, Object> entry = iter.next();
			if (entry.getValue() instanceof String) {
				result.put(entry.getKey(), (String) entry.getValue());
			}
		}
		return result;
	}

	/**
	 * Merges into the chat's current attached data and writes the whole map back, so a key already
	 * present is overwritten by the value in userData.
	 */
	@Override
	public synchronized void addUserData(Map<String, String> userData)
	throws TextChatInteractionException {
		
		Map<String, String> attachedData = interactionChat.getAttachedData();
		attachedData.putAll(userData);		
		try {
			interactionChat.setAttachedData(attachedData);
		} catch (RequestFailedException e) {
			throw new TextChatInteractionException(e);
		}
		
	}	
	
	/**
	 * Replaces the attached data outright, unlike addUserData, which merges.
	 */
	@Override
	public synchronized void setUserData(Map<String, String> userData)
	throws TextChatInteractionException {
		
		try {
			interactionChat.setAttachedData(userData);
		} catch (RequestFailedException e) {
			throw new TextChatInteractionException(e);
		}
		
	}

	@Override
	public boolean isOutgoingTransfer() {
		return outgoingTransfer;
	}

	@Override
	public void setOutgoingTransfer(boolean flag) {
		outgoingTransfer = flag;
	}

	@Override
	public void singleStepConference(String targetID, 
			IChannelProviderController controller) {
	}

	/**
	 * The nickname and outgoing flag are recorded before the request is sent, and the flag is
	 * cleared again on failure. For example, target "team_1234" is sent to transferQueue as
	 * "1234", while "agent7" goes unchanged to transferAgent.
	 */
	@Override
	public void singleStepTransfer(String targetID,
			IChannelProviderController controller)
			throws TextChatInteractionException {
		// Mark the transferring nickname
		Map<String, String> nickname = new HashMap<String, String>();
		// The nickname and the outgoing flag are set before the transfer request. The flag is cleared
		// if the transfer throws, so markTextChatInteractionWorkDone can still call markDone.
		nickname.put(TRANSFERRING_AGENT_NICKNAME, interactionChat.getNickName());
		addUserData(nickname);
		// Mark as an outgoing transfer
		setOutgoingTransfer(true);
		
		// Targets prefixed with "team_" are teams;
		// targets without the prefix are agents.
		if (targetID.startsWith("team_")) {
			String dbid = targetID.substring("team_".length());
			try {
				interactionChat.transferQueue(dbid, 
						"SINGLE_STEP_TRANSFER_REASON");
			} catch (RequestFailedException rfe) {
				setOutgoingTransfer(false);
				throw new TextChatInteractionException(rfe);
			}						
		} else {
			try {
				interactionChat.transferAgent(targetID, 
						"SINGLE_STEP_TRANSFER_REASON");
			} catch (RequestFailedException rfe) {
				setOutgoingTransfer(false);
				throw new TextChatInteractionException(rfe);
			}						
		}

	}	

}

package com.norlabex.interactionManager.textChatInteraction;

import FESI.Interpreter.Evaluator;

import com.norlabex.interactionManager.ExceptionHandler;
import com.norlabex.interactionManager.IConnectionData;
import com.norlabex.interactionManager.ITextChatChannelProviderInterface;
import com.norlabex.interactionManager.IWorkflowChannelProviderInterface;
import com.norlabex.interactionManager.init.IReturnValue;
import com.norlabex.interactionManager.init.InteractionReturnValue;
import com.norlabex.interactionManager.workItemContent.IWorkItemContent;
import com.norlabex.pk.ecmas.extensions.GtEvaluator;
import com.norlabex.pk.ecmas.extensions.interactions.ESInteraction;
import com.norlabex.pk.ecmas.extensions.interactions.ESTextChatInteraction;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.Date;
import java.util.List;

/**
 * Interaction functionality for a text chat. The class implements the
 * {@link TextChatInteractionInterface}.
 * <p>
 * Errors raised by the provider are passed to the {@link ExceptionHandler}
 * as a "CommandException".
 * 
 * @see TextChatInteractionInterface
 */
public class TextChatInteraction implements TextChatInteractionInterface,
		Serializable {

	private static final long serialVersionUID = 1L;

	/** Provider for this interaction */
	private final ITextChatChannelProviderInterface providerInterface;
	/**
	 * Workflow provider for this interaction, or null if the workflow
	 * functionality is not required/possible
	 */
	private final IWorkflowChannelProviderInterface workflowProviderInterface;

	/** Data about the text chat. */
	private IConnectionData textChatData;

	/**
	 * Creates a new interaction with references to the provider interfaces.
	 * 
	 * @param providerInterface
	 *            text chat provider interface to use for chat actions.
	 * @param workflowProviderInterface
	 *            workflow provider interface to use for workflow actions, or
	 *            null.
	 */
	public TextChatInteraction(
			ITextChatChannelProviderInterface providerInterface,
			IWorkflowChannelProviderInterface workflowProviderInterface) {
		// providerInterface is used without a null check by every provider call below, so the
		// caller must pass a non-null one.
		this.providerInterface = providerInterface;
		// The workflow provider may be null; markWorkDone checks for null before calling it.
		this.workflowProviderInterface = workflowProviderInterface;
	}

	public TextChatInteraction(
			ITextChatChannelProviderInterface textChatChannelProviderInterface,
			IWorkflowChannelProviderInterface workflowProviderInterface,
			Consult consult) {
		this(textChatChannelProviderInterface, workflowProviderInterface);
		// Set after this(...) has run. While a consult passed in here is set, startConsult returns
		// null until stopConsult clears it.
		this.currentConsult = consult;
	}

	/**
	 * Answer this interaction.
	 * 
	 * @see InteractionInterface#answer()
	 */
	public void answer() {
		try {
			providerInterface.accept(this);
		} catch (Exception re) {
			// Provider errors are handed to the ExceptionHandler and never rethrown, so callers
			// cannot tell a failed command from a successful one. Every wrapper below follows this
			// pattern.
			ExceptionHandler.handleException(re, re.getMessage(),
					"CommandException", new GtEvaluator(false));
		}
	}

	/**
	 * Releases this interaction and stops the current consult, if any.
	 * 
	 * @see InteractionInterface#dropConnection()
	 */
	public void dropConnection() {
		try {
			// The release runs first. If it throws, stopConsult is skipped and the consult stays
			// current.
			providerInterface.release(this);
			stopConsult();
		} catch (Exception re) {
			ExceptionHandler.handleException(re, re.getMessage(),
					"CommandException", new GtEvaluator(false));
		}
	}

	/**
	 * Releases this interaction with a reason and stops the current consult,
	 * if any.
	 * 
	 * @param reason
	 *            the reason for the release
	 */
	public void dropConnection(String reason) {
		try {
			providerInterface.release(this, reason);
			stopConsult();
		} catch (Exception re) {
			ExceptionHandler.handleException(re, re.getMessage(),
					"CommandException", new GtEvaluator(false));
		}
	}

	/**
	 * Executes a strategy command on this interaction.
	 * 
	 * @param methodName
	 *            the name of the strategy command to execute
	 * 
	 * @param methodParameters
	 *            the parameters to be passed to the strategy command
	 * @see TextChatInteractionInterface#execute(String, List)
	 */
	public void execute(String methodName, List methodParameters) {
		try {
			providerInterface.execute(this, methodName, methodParameters);
		} catch (Exception re) {
			ExceptionHandler.handleException(re, re.getMessage(),
					"CommandException", new GtEvaluator(false));
		}
	}

	/**
	 * Gets properties from the TextChat media.
	 * 
	 * @param parameters
	 *            the properties to retrieve from the chat interaction.
	 * @return the property value, or null on error
	 * @see TextChatInteractionInterface#getProperty(List)
	 */
	public Object getProperty(List parameters) {
		try {

			// A null result can come from the provider or from a handled error; the two cannot be
			// told apart.
			return providerInterface.getProperty(this, parameters);

		} catch (Exception re) {
			ExceptionHandler.handleException(re, re.getMessage(),
					"CommandException", new GtEvaluator(false));
			return null;
		}
	}

	/**
	 * Gets a product-specific named value from this interaction.
	 * 
	 * @param key
	 *            name of the data value to load.
	 * @return the data, or null on error
	 * @see TextChatInteractionInterface#getUserData(String)
	 */
	public List getUserData(String key) {
		try {
			// As in getProperty, a null result may mean an error was handled.
			return providerInterface.getUserData(this, key);
		} catch (Exception re) {
			ExceptionHandler.handleException(re, re.getMessage(),
					"CommandException", new GtEvaluator(false));
			return null;
		}
	}

	/**
	 * Marks work done on this interaction.
	 * <p>
	 * If the workflow provider interface is set then this will also be called
	 * through to it.
	 */
	public void markWorkDone() {
		try {
			// The chat provider is always called first. If it throws, the workflow provider is not
			// called for this interaction.
			providerInterface.markWorkDone(this);
			if (workflowProviderInterface != null) {
				workflowProviderInterface.markWorkDone(this);
			}
		} catch (Exception re) {
			ExceptionHandler.handleException(re, re.getMessage(),
					"CommandException", new GtEvaluator(false));
		}
	}

	/**
	 * Sends a whisper message to an agent user.
	 * 
	 * @param agentUserName
	 *            the username of the person to send the whisper message to.
	 * @param messageToWhisper
	 *            the whisper textual message.
	 * 
	 * @see com.norlabex.interactionManager.textChatInteraction.TextChatInteractionInterface#whisper(java.lang.String,
	 *      java.lang.String)
	 */
	public void whisper(String agentUserName, String messageToWhisper) {
		try {
			// Only RemoteException is caught here, and it is passed to the ExceptionHandler.
			providerInterface.whisper(this, agentUserName, messageToWhisper);

		} catch (RemoteException e) {
			ExceptionHandler.handleException(e, e.getMessage(),
					"CommandException", new GtEvaluator(false));
		}

	}

	/**
	 * sends a final message on the channel before the disconnection of the
	 * agent or customer
	 * 
	 * @see com.norlabex.interactionManager.textChatInteraction.TextChatInteractionInterface#sendDropMessage(com.norlabex.interactionManager.textChatInteraction.ITextChatMessage)
	 */
	public void sendDropMessage(ITextChatMessage chatmessage) {
		try {

			providerInterface.sendDropMessage(this, chatmessage);
		} catch (Exception e) {
			ExceptionHandler.handleException(e, e.getMessage(),
					"CommandException", new GtEvaluator(false));
		}
	}

	/**
	 * Sends a chat message through to the chat provider.
	 * 
	 * @param chatmessage
	 *            the chat message to send.
	 * 
	 * @see com.norlabex.interactionManager.textChatInteraction.TextChatInteractionInterface#sendMessage(com.norlabex.interactionManager.textChatInteraction.ITextChatMessage)
	 */
	public void sendMessage(ITextChatMessage chatmessage) {
		try {

			providerInterface.sendMessage(this, chatmessage);
		} catch (Exception e) {
			ExceptionHandler.handleException(e, e.getMessage(),
					"CommandException", new GtEvaluator(false));
		}
	}

	/**
	 * Returns the current chat transcript, fetched from the provider by the
	 * text chat id.
	 * 
	 * @return the current chat transcript or null if no transcript is
	 *         available.
	 */
	public TextChatTranscript getTranscript() {
		TextChatTranscript transcript = null;

		try {
			// If the connection data is not a TextChatData, the ClassCastException is caught below
			// and null is returned.
			TextChatData textChatData = (TextChatData) getConnectionData();
			// With no connection data the provider is not asked, and null is returned.
			if (textChatData != null)
				transcript = providerInterface.getTranscriptById(textChatData
						.getTextChatId());
		} catch (Exception e) {
			ExceptionHandler.handleException(e, e.getMessage(),
					"CommandException", new GtEvaluator(false));
		}
		return transcript;
	}

	/**
	 * Store the connection data (internal use only).
	 * 
	 * @param connectionData
	 *            the connection parameters
	 */
	public void setConnectionData(IConnectionData connectionData) {
		// Any IConnectionData is accepted, but getTextChatData, getTranscript and getTextChatId
		// cast it to TextChatData.
		this.textChatData = connectionData;
	}

	/**
	 * Returns the connection data. This can be null if no data is available for
	 * this interaction.
	 * 
	 * @see InteractionInterface#getConnectionData()
	 */
	public IConnectionData getConnectionData() {
		return textChatData;
	}

	/**
	 * Returns the text chat data for this interaction.
	 * 
	 * @return the current text chat data or null if none
	 */
	public TextChatData getTextChatData() {
		return (TextChatData) textChatData;
	}

	/**
	 * Set some user data for an interaction.
	 * 
	 * @param nameValuePairList
	 * @see InteractionInterface#setUserData(List)
	 */
	public void setUserData(List nameValuePairList) {

		try {
			providerInterface.setUserData(this, nameValuePairList);
		} catch (Exception re) {
			ExceptionHandler.handleException(re, re.getMessage(),
					"CommandException", new GtEvaluator(false));
		}
	}

	/**
	 * Starts a consult transfer to the given destination through the
	 * provider.
	 * 
	 * @param urlDestination
	 *            determines where the consult will occur.
	 * 
	 * @see #consultTransferExecute()
	 */
	public void consultTransferStart(String urlDestination) {
		try {
			providerInterface.consultTransferStart(this, urlDestination);
		} catch (Exception e) {
			ExceptionHandler.handleException(e, e.getMessage(),
					"CommandException", new GtEvaluator(false));
		}
	}

	/**
	 * Transfers this interaction in a single step to the target identified by
	 * <i>urlStr</i>.
	 * 
	 * @param urlStr
	 *            the identifier of the agent or resource to transfer to.
	 */

	public void singleStepTransfer(String urlStr) {
		try {

			providerInterface.singleStepTransfer(this, urlStr);
		} catch (Exception e) {
			ExceptionHandler.handleException(e, e.getMessage(),
					"CommandException", new GtEvaluator(false));
		}
	}

	/**
	 * Completes a consult transfer started with consultTransferStart.
	 * 
	 * @see #consultTransferStart(String)
	 * 
	 */
	public void consultTransferExecute() {
		try {

			providerInterface.consultTransferExecute(this);
		} catch (Exception e) {
			ExceptionHandler.handleException(e, e.getMessage(),
					"CommandException", new GtEvaluator(false));
		}
	}

	// ----- conference section

	/**
	 * Completes a consult conference started with consultConferenceStart.
	 */
	public void consultConferenceExecute() {
		try {

			providerInterface.consultConferenceExecute(this);
		} catch (Exception e) {
			ExceptionHandler.handleException(e, e.getMessage(),
					"CommandException", new GtEvaluator(false));
		}
	}

	/**
	 * Starts a consult conference with the given target through the provider.
	 */
	public void consultConferenceStart(String urlStr) {
		try {

			providerInterface.consultConferenceStart(this, urlStr);
		} catch (Exception e) {
			ExceptionHandler.handleException(e, e.getMessage(),
					"CommandException", new GtEvaluator(false));
		}
	}

	/**
	 * Starts a single step conference with the given target through the
	 * provider.
	 */
	public void singleStepConference(String URL) {

		try {
			providerInterface.singleStepConference(this, URL);
		} catch (Exception e) {
			ExceptionHandler.handleException(e, e.getMessage(),
					"CommandException", new GtEvaluator(false));
		}

	}

	/**
	 * Not supported for text chat: always null.
	 */
	public String getConferenceURL() {

		return null;
	}

	/**
	 * Not supported for text chat: always null.
	 */

	public String getConnectionURL() {

		return null;
	}

	/**
	 * Returns the transfer URL from the text chat data.
	 */
	public String getTransferURL() {

		return getTextChatData().getTransferURL();
	}

	/**
	 * Not supported for text chat: does nothing.
	 */

	public void hold() {

	}

	/**
	 * Makes a connection to the given URL through the provider.
	 */
	public void makeConnection(String urlToCall) {

		try {

			providerInterface.makeConnection(this, urlToCall);
		} catch (Exception e) {
			ExceptionHandler.handleException(e, e.getMessage(),
					"CommandException", new GtEvaluator(false));
		}
	}

	/**
	 * Not supported for text chat: does nothing.
	 */
	public void releaseConsult() {
		
	}

	// ----- Conference section end

	/**
	 * Not supported for text chat: does nothing.
	 */
	public void retrieve() {

	}

	/**
	 * Always false for text chat interactions.
	 * 
	 * @see InteractionInterface#isConsultCall()
	 */
	public boolean isConsultCall() {
		return false;
	}

	/**
	 * Creates a script-engine-specific (ES) interaction for this interaction.
	 */
	public ESInteraction createESInteraction(Evaluator ev) {
		return new ESTextChatInteraction(ev, this);
	}

	// - utils

	/**
	 * Debug output only. Do not rely on the format of this output for
	 * automatic re-processing. Returns a readable String based on the
	 * connection data.
	 */
	public String toString() {

		IConnectionData connectionData = getConnectionData();
		if (connectionData == null) {
			return "connection data is null";
		} else {
			// This reads the same field that getConnectionData returned.
			return textChatData.toString();

		}
	}

	/*
	 * The ID of this TextChatInteractionInterface in the (external) chat
	 * conference engine. This value can be used to refer to this interaction in
	 * calls made to (external) chat conference engine.
	 */
	public String getTextChatId() {
		TextChatData tcd = (TextChatData) textChatData;
		// Used to build consult ids, so getNewConsultChatId depends on this value.
		return tcd.getTextChatId();
	}

	/**
	 * the interaction instance for the consult conversation in the same chat
	 * conference, or null if none is set.
	 */
	private TextChatInteraction consultInteraction;

	/**
	 * Sets the collaborative interaction's consult instance.
	 * 
	 * @param consultInteraction
	 *            the consult instance to set
	 */

	public void setConsultInteraction(TextChatInteraction consultInteraction) {
		this.consultInteraction = consultInteraction;
	}

	/**
	 * Returns the collaborative interaction's consult instance.
	 * 
	 * @return the consult instance
	 */
	public TextChatInteraction getConsultInteraction() {
		return consultInteraction;
	}

	/* -------------------- consult chat ---------------- */

	private int nextConsultId = 0; // used and incremented in getNewConsultChatId

	/*
	 * return a String representing the next consult chat id related to this chat id
	 */
	public String getNewConsultChatId() {
		// Pre-increment, so the first id uses 1. For chat id "abc" the ids are "consult_1_abc",
		// then "consult_2_abc". The counter is never reset, not even by stopConsult, so ids stay
		// distinct for the life of this instance.
		nextConsultId++;
		return "consult_" + nextConsultId + '_' + getTextChatId();
	}

	Consult currentConsult = null;

	
	
	/*
	 * This will create a new consult with this chat interaction as the consultor.
	 * Note: there can only be one active consult with this textchat at the time and
	 * startConsult will therefore only create a new consult when the previous one
	 * was closed, otherwise it returns null. The closing of a consult will be
	 * triggered by the stopConsult()
	 */
	public Consult startConsult() {
		Consult newConsult = null;
		// Only one consult can be active at a time. While one is set, this returns null and does
		// not advance the counter.
		if (currentConsult == null) {
			// The counter advances only here, when a consult is actually created.
			currentConsult =new Consult(this, getNewConsultChatId());
			newConsult= currentConsult;
		}
		return newConsult;
	}


	public Consult getCurrentConsult() {
		return currentConsult;
	}

	public void stopConsult() {
		// Calling this with no current consult does nothing, so a repeated call or a drop without
		// a consult is harmless.
		if (currentConsult != null) {
			Consult consult = currentConsult;
			// The field is cleared before stop() runs. If stop() calls back into stopConsult, it
			// finds null and returns, and the field is already clear if stop() throws.
			currentConsult = null;
			consult.stop();
		}

	}

	/** Does nothing for text chat interactions.
	 * @param reason
	 *            the string reason
	 */
	public void markWorkDone(String reason) { 
	}

	public void composing() {
		try {

			providerInterface.composing(this);
		} catch (Exception e) {
			ExceptionHandler.handleException(e, e.getMessage(),
					"CommandException", new GtEvaluator(false));
		}

	}

	public boolean updateIChannelToAgentGroupAssignment(String iChannelId,
			List assignedAgentGroups, List unassignedAgentGroups) {
		try {
			// The interaction itself is not passed; the call depends only on the given ids and
			// lists.
			return providerInterface.updateIChannelToAgentGroupAssignment(
					iChannelId, assignedAgentGroups, unassignedAgentGroups);
		} catch (RemoteException e) {
			ExceptionHandler.handleException(e, e.getMessage(),
					"CommandException", new GtEvaluator(false));
			// False is returned both for a handled error and for a false provider result.
			return false;
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.norlabex.interactionManager.textChatInteraction.TextChatInteractionInterface
	 * #bargeIn()
	 */
	public void bargeIn() {
		try {

			providerInterface.bargeIn(this);
		} catch (Exception e) {
			ExceptionHandler.handleException(e, e.getMessage(),
					"CommandException", new GtEvaluator(false));
		}

	}

	/*
	 * Creates text chat data of the given type through the provider; null on
	 * error.
	 */
	public TextChatData createTextChatData(String chatId) {
		try {

			// Uses only chatId and not this interaction's state.
			return providerInterface.createTextChatData(chatId);
		} catch (Exception e) {
			ExceptionHandler.handleException(e, e.getMessage(),
					"CommandException", new GtEvaluator(false));
		}
		return null;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.norlabex.interactionManager.textChatInteraction.
	 * TextChatInteractionInterface #escalateToCobrowse()
	 */
	public void escalateToCobrowse() {
		try {
			providerInterface.escalateToCobrowse(this);
		} catch (RemoteException e) {
			// As in whisper, only RemoteException is caught, and it is passed to the
			// ExceptionHandler.
			ExceptionHandler.handleException(e, e.getMessage(),
					"CommandException", new GtEvaluator(false));
		}
	}

// ----------------------------
// InteractionInterface methods
// ----------------------------

	/*
	 * Not implemented for text chat.
	 */
	public IReturnValue send() {

		// All the unimplemented InteractionInterface methods below return this same code 0 and
		// message, and make no provider call.
		return new InteractionReturnValue(0, "Unimplemented for Textchat interaction");
}

	/*
	 * Not implemented for text chat.
	 */
	public IReturnValue reassign(String queueName, String userName) {

		return new InteractionReturnValue(0, "Unimplemented for Textchat interaction");
}

	/*
	 * Not implemented for text chat.
	 */
	public IReturnValue accept() {

		return new InteractionReturnValue(0, "Unimplemented for Textchat interaction");
}

	/*
	 * Not implemented for text chat.
	 */
	public IReturnValue restore() {

		return new InteractionReturnValue(0, "Unimplemented for Textchat interaction");
}

	/*
	 * Not implemented for text chat.
	 */
	public IReturnValue reschedule(Date whenToReschedule) {

		return new InteractionReturnValue(0, "Unimplemented for Textchat interaction");
}

	/*
	 * Not implemented for text chat.
	 */
	public IReturnValue remove() {

		return new InteractionReturnValue(0, "Unimplemented for Textchat interaction");
}

	/*
	 * Not implemented for text chat.
	 */
	public IReturnValue suspend() {

		return new InteractionReturnValue(0, "Unimplemented for Textchat interaction");
}

	/*
	 * Not implemented for text chat.
	 */
	public IReturnValue pend() {

		return new InteractionReturnValue(0, "Unimplemented for Textchat interaction");
}

	/*
	 * Not implemented for text chat.
	 */
	public IReturnValue submit() {

		return new InteractionReturnValue(0, "Unimplemented for Textchat interaction");
}

	/*
	 * The Textchat interaction has no queue name
	 */
	public String getQueueName() {

		// Returns an empty string, not null, so callers may use the value without a null check.
		return "";
	}

	/*
	 * So just ignore the queue name
	 */
	public void setQueueName(String newQueueName) {

}

	/**
	 * Held only in this object; the provider never sees it.
	 */
	private String workItemReference;

	/*
	 * Get the external reference id for the queue
	 */
	public String getWorkItemReference() {
		// Null until setWorkItemReference is called.
		return workItemReference;
	}

	/*
	 * Set the external reference id for the queue
	 */
	public void setWorkItemReference(String workItemReference) {
		this.workItemReference = workItemReference;
	}

	/*
	 * The Textchat interaction has no workItemContent, so it is ignored
	 */
	public void setWorkItemContent(IWorkItemContent workItemContent) {

	}
}

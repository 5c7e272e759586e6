/*
 * Implements the text chat channel on top of the shared channel provider. Sending, drop messages,
 * accepting, single-step transfer and conference, setting user data, marking work done and
 * releasing each build an operation object and hand it to performOperation. Each operation
 * receives the interaction manager field as it is at that moment, so setTextChatInteractionManager
 * belongs before the first chat action. A subclass supplies the transcript retriever and the
 * consult and connect actions. The co-browse field ties escalateToCobrowse, release,
 * generateInitialPage and sendRequestToChatServer together: one sets it, one clears it and two
 * read it.
 */
package com.norlabex.interactionManager.init;

import com.norlabex.common.interfaces.ILog;
import com.norlabex.interactionManager.IChannelProviderController;
import com.norlabex.interactionManager.ITextChatChannelProviderInterface;
import com.norlabex.interactionManager.IWorkflowChannelProviderInterface;
import com.norlabex.interactionManager.InteractionInterface;
import com.norlabex.interactionManager.TextChatChannelProvider;
import com.norlabex.interactionManager.common.BlockingOperation;
import com.norlabex.interactionManager.common.agent.AgentStateFSM;
import com.norlabex.interactionManager.providers.util.OperationThreadRunner;
import com.norlabex.interactionManager.textChatInteraction.ITextChatInteractionManager;
import com.norlabex.interactionManager.textChatInteraction.ITextChatInteractionWrapper;
import com.norlabex.interactionManager.textChatInteraction.ITextChatMessage;
import com.norlabex.interactionManager.textChatInteraction.ITextChatTranscriptRetriever;
import com.norlabex.interactionManager.textChatInteraction.TextChatData;
import com.norlabex.interactionManager.textChatInteraction.TextChatInteraction;
import com.norlabex.interactionManager.textChatInteraction.TextChatMessage;
import com.norlabex.interactionManager.textChatInteraction.TextChatTranscript;
import com.norlabex.interactionManager.textChatInteraction.operation.AcceptChatOperation;
import com.norlabex.interactionManager.textChatInteraction.operation.DropChatOperation;
import com.norlabex.interactionManager.textChatInteraction.operation.MarkWorkDoneOperation;
import com.norlabex.interactionManager.textChatInteraction.operation.SendMessageOperation;
import com.norlabex.interactionManager.textChatInteraction.operation.SetUserDataOperation;
import com.norlabex.interactionManager.textChatInteraction.operation.SingleStepConferenceOperation;
import com.norlabex.interactionManager.textChatInteraction.operation.SingleStepTransferOperation;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * T fixes the interaction manager type, so a subclass gets its own manager type back from
 * getTextChatInteractionManager without a cast.
 */
public abstract class BaseTextChatChannelProvider<T extends ITextChatInteractionManager> extends AbstractChannelProvider implements TextChatChannelProvider
{
	private static final long serialVersionUID = -1801536518415250185L;
	/**
	 * Set by initialiseTextChatChannelProvider or the setter, and only read back through the
	 * getter here.
	 */
	private ITextChatChannelProviderInterface textChatChannelProviderInterface;
	/**
	 * Set only through setWorkflowChannelProvider.
	 */
	private IWorkflowChannelProviderInterface workflowChannelProviderInterface;
    /**
     * Created on the first getTranscriptById call. It stays null while
     * initialiseTranscriptRetriever returns null, so each later call tries again.
     */
    private ITextChatTranscriptRetriever transcriptRetriever = null;
    protected T textChatInteractionManager;
	/** The chat escalated to co-browse; null before one is. */
	private TextChatInteraction cobrowseInteraction;

	public void setTextChatChannelProviderInterface(ITextChatChannelProviderInterface textChatChannelProviderInterface)
	{
		this.textChatChannelProviderInterface = textChatChannelProviderInterface;
	}

	public ITextChatChannelProviderInterface getTextChatChannelProviderInterface()
	{
		return textChatChannelProviderInterface;
	}

	public IWorkflowChannelProviderInterface getWorkflowChannelProviderInterface() 
	{
		return workflowChannelProviderInterface;
	}

	public T getTextChatInteractionManager()
	{
		return textChatInteractionManager;
	}

	public void setTextChatInteractionManager( T textChatInteractionManager )
	{
		this.textChatInteractionManager = textChatInteractionManager;
	}

	public void postConnectSuccessEvent()
    {
		// Uses the fixed "TEXTCHAT" ID from getChannelID.
		postConnectSuccessEvent(getChannelID());
    }

	public String getChannelID()
	{
		return "TEXTCHAT";
	}

	/**
	 * Returns the channel ID; the work type does not affect it.
	 *
	 * @param workType the work type
	 * @return the channel ID
	 */
	public String getChannelID(String workType)
	{
		return getChannelID();
	}

	/**
	 * The controller may be null; then no controller or log file is set here, yet the agent state
	 * machine is still built, with a null controller and whatever getLog returns. When a
	 * controller is given, the log file is opened before getLog is read, so the controller and the
	 * state machine get the text chat log.
	 */
	public void initialiseTextChatChannelProvider(ITextChatChannelProviderInterface textChatChannelProviderInterface,IChannelProviderController channelProviderController) 
	{
		setTextChatChannelProviderInterface(textChatChannelProviderInterface);

		if (channelProviderController != null) 
		{
			setController(channelProviderController);
			initialiseLogFile("interactionManager.providers.textChat.log", new HashMap<String, String>(), "");
	        ILog textChatLog = getLog();
			channelProviderController.setLog(textChatLog);
		}

		// Runs on every call, so calling this method again replaces the agent state machine.
		setAgentStateFSM(new AgentStateFSM(channelProviderController, getLog(), getChannelID()));
	}

	public boolean isLoggedIn() 
	{
		// Reads the login state from the agent state machine built in
		// initialiseTextChatChannelProvider.
		return getAgentStateFSM().isLoggedIn();
	}

	public void swingIn() 
	{
		super.swingIn();
		getLog().asInfo("Swinging session into text chat channel.");
		// -1 is passed for each of the three codes, here and in setPendingAvailable and
		// setPendingUnavailable.
		setAvailable(-1, -1, -1);
	}

	public void swingOut() 
	{
		super.swingOut();
		getLog().asInfo("Swinging session out of text chat channel.");
		setUnavailable(-1, -1, -1);
	}

	protected String getSystemPropertiesMapName() 
	{
		return null;
	}

	public void sendMessage(TextChatInteraction textChatInteraction, ITextChatMessage message)
	{
		// The operation is handed to performOperation, so this method returns nothing about
		// whether the send worked.
		performOperation(new SendMessageOperation(textChatInteractionManager,controller,textChatInteraction,message,getLog()));
	}

	public void sendDropMessage(TextChatInteraction textChatInteraction, ITextChatMessage message)
	{
		// The same operation as sendMessage, built with an extra true argument.
		performOperation(new SendMessageOperation(textChatInteractionManager,controller,textChatInteraction,message,true,getLog()));
	}

	public void singleStepTransfer(TextChatInteraction textChatInteraction, String url) 
	{
		performOperation(new SingleStepTransferOperation(textChatInteractionManager,controller,textChatInteraction,url,getLog()));
	}

	public void singleStepConference(TextChatInteraction textChatInteraction, String url) 
	{
		performOperation(new SingleStepConferenceOperation(textChatInteractionManager,controller,textChatInteraction,url,getLog()));
	}

	public void accept(InteractionInterface interaction)
	{
		// An interaction that is not a TextChatInteraction throws ClassCastException here, before
		// any operation is built; accept, setUserData, markWorkDone, release and getUserDataMap
		// cast the same way.
		TextChatInteraction textChatInteraction = (TextChatInteraction) interaction;

		performOperation(new AcceptChatOperation(textChatInteractionManager,controller,textChatInteraction,getLog()));
	}

	/**
	 * methodName does not reach the event either: every call posts extended event 1 on TEXTCHAT
	 * with the parameter list.
	 */
	public void execute(InteractionInterface interaction, String methodName, List methodParameters) 
	{
		// Only the parameters are passed on, not the interaction
		controller.postExtendedEvent("TEXTCHAT", 1, methodParameters);
	}

	public void execute(String methodName, List methodParameters) 
	{
		// Posts the same event as the three-argument form.
		controller.postExtendedEvent("TEXTCHAT", 1, methodParameters);
	}

	public Object getProperty(InteractionInterface interaction, List parameters) 
	{
		// Not implemented yet
		return null;
	}

	/**
	 * Returns null when the manager holds no wrapper for the chat, and getUserData passes that
	 * null on unchanged.
	 */
	protected Map<String,String> getUserDataMap(InteractionInterface interaction)
	{
		TextChatInteraction textChatInteraction = (TextChatInteraction)interaction;
		ITextChatInteractionWrapper wrapper = textChatInteractionManager.getTextChatInteractionWrapper(textChatInteraction);
		if (wrapper==null)
		{
			return null;
		}
		return wrapper.getUserData();
	}

	/**
	 * A null map gives null, a null key gives every entry and any other key gives at most one
	 * entry. For example, with user data {queue=sales}, key "queue" gives ["queue=sales"], key "x"
	 * gives an empty list and key null gives ["queue=sales"].
	 */
	public List getUserData(InteractionInterface interaction, String key) 
	{
		Map<String,String> userData = getUserDataMap(interaction);

		if (userData == null) 
		{
			return null;
		}

		List<String> result = new ArrayList<String>();

		// If no key specified, return all of the data
		if (key == null) 
		{
			populateAllUserData(result, userData);
		}
		// Otherwise, get the data for the specific key
		else 
		{
			populateUserDataForKey(result,userData,key);
		}

		return result;
	}

	private void populateUserDataForKey(List<String> result, Map<String,String> userData, String key) 
	{
		// We want a list in the format of e.g. [Key1=Value1, Key2=Value2,...]
		Object value = userData.get(key);
		// A missing key and a key mapped to null both add nothing.
		if (value != null) 
		{
			String keyValuePair = key + "=" + value;
			result.add(keyValuePair);
		}
	}

	// Convenience method to populate the list with all of the user data
	private void populateAllUserData(List<String> result, Map<String,String> userData) 
	{
		// The entries follow the iteration order of the map's key set.
		for (String currKey : userData.keySet()) 
		{
			populateUserDataForKey(result,userData,currKey);
		}
	}

	public void setUserData(InteractionInterface interaction,List nameValuePairList) throws RemoteException
	{
		TextChatInteraction textChatInteraction = (TextChatInteraction) interaction;

		// The list goes to SetUserDataOperation unchanged.
		performOperation(new SetUserDataOperation(nameValuePairList,textChatInteractionManager,controller,textChatInteraction,getLog()));
	}

	/**
	 * Performs a non-blocking operation
	 *
	 * @param initialiseOperation the operation to perform
	 */
	protected void performOperation(BlockingOperation initialiseOperation)
	{
		// Every chat operation in this class passes through here, so a subclass can override this
		// one method to change how operations are run.
		OperationThreadRunner.performOperation(initialiseOperation);
	}

	public boolean isAvailable() 
	{
		return false;
	}

	public boolean isChannelProviderValid(boolean checkConnectionStatus) 
	{
		return false;
	}

	public void markWorkDone(InteractionInterface interaction) 
	{
		TextChatInteraction textChatInteraction = (TextChatInteraction) interaction;

		performOperation(new MarkWorkDoneOperation(textChatInteractionManager,controller,textChatInteraction,getLog()));
	}

	public void release(InteractionInterface interaction) 
	{
		this.release(interaction,null);
	}

	public void release(InteractionInterface interaction, String reason)
	{
		TextChatInteraction textChatInteraction = (TextChatInteraction) interaction;

		// Clearing the co-browse chat when it is released makes later co-browse messages log a
		// warning and drop instead of going to the released chat.
		if (cobrowseInteraction != null && cobrowseInteraction.equals(textChatInteraction))
		{
			cobrowseInteraction = null;
		}
		performOperation(new DropChatOperation(textChatInteractionManager,controller,textChatInteraction,reason,getLog()));
	}

	/**
	 * Fetches a transcript from the chat server using the provided transcript ID
	 * @param transcriptID the transcript ID
	 * @return the transcript with the specified transcript ID
	 */
	public TextChatTranscript getTranscriptById( String transcriptID )
	{
	    // Lazy creation: the retriever is made only when a transcript is first asked for.
	    if ( null == transcriptRetriever )
	    {
	        getLog().asDebug("Initialising transcript retriever.");
	        transcriptRetriever = initialiseTranscriptRetriever();
	    }
	    
	    // This second check catches a failed initialiseTranscriptRetriever; the failure is logged
	    // and null is returned instead of a transcript.
	    if ( null == transcriptRetriever ) 
	    {
	    	getLog().asError("Unable to retrieve text chat transcript. No connection to chat server available");
	    	return null;
	    }
	    
	    return transcriptRetriever.getTranscriptById( transcriptID );
	}
	
    /**
     * Creates a transcript retriever for the specific chat server being used.
     * @return the transcript retriever or null on failure, e.g. unable to create a connection to chat server
     */
    protected abstract ITextChatTranscriptRetriever initialiseTranscriptRetriever();

	public abstract void consultTransferStart(TextChatInteraction textChatInteraction, String url);
	
	public abstract void consultTransferExecute(TextChatInteraction textChatInteraction);

	public abstract void makeConnection(TextChatInteraction textChatInteraction, String url);

	public boolean isInteractionInProgress() 
	{
		// True while the manager holds at least one chat wrapper.
		return getTextChatInteractionManager().getTextChatInteractionWrapperCount() > 0;
	}

	public void setPendingAvailable() 
	{
		setAvailable(-1, -1, -1);
	}

	public void setPendingUnavailable() 
	{
		setUnavailable(-1, -1, -1);
	}

	public void composing(TextChatInteraction textChatInteraction) 
	{
	}

	public void whisper(TextChatInteraction textChatInteraction, String agentUserName, String messageToWhisper) 
	{
	}

	public void startMonitoring(String elementToMonitor, String entityType) 
	{
	}

	public void setIChannelStatus(String iChannelID, boolean status) {}

	public void sendGetAgentToGroupAssignmentRequest(String agentGroupId) {}
	
	public void getAgentsToMonitor(){}

	public boolean updateIChannelToAgentGroupAssignment(String iChannelId, List assignedAgentGroups,List unassignedAgentGroups) 
	{
		return false;
	}

	public void startSessionMonitoring(String agent) {}

	public boolean sendSetAgentToGroupAssignmentRequest(List agentLoginIDs, String actionAgentGroupID) 
	{
		return false;
	}

	public void sendGetAgentGroupToIChannelAssignmentRequest(String actionAgentGroupID) {}

	public boolean sendSetAgentGroupToIChannelAssignmentRequest(List assignedIChannels,List unassignedIChannels, String actionAgentGroupID) 
	{
		return false;
	}

	public void stopSessionMonitoring(String agent, boolean isInWebChatReports)
	{
		 
	}
	public void bargeIn(TextChatInteraction textChatInteraction) 
	{
		
	}

	public void consultConferenceStart(TextChatInteraction textChatInteraction, String url) 
	{
		
	}

	public void consultConferenceExecute(TextChatInteraction textChatInteraction) 
	{
		
	}

	public void startCoBrowse(String customerId) 
	{
		
	}

	/**
	 * Creates TextChatData of the given type.
	 */
	public TextChatData createTextChatData(String type)
	{
		return new TextChatData(type);
	}

	/**
	 * Escalates the chat to co-browse: the session's co-browse window talks to its customer from now
	 * on. The co-browse session is named by the chat's ID.
	 */
	public void escalateToCobrowse(TextChatInteraction textChatInteraction)
	{
		// The field is set before the event is posted, so any code that runs after the event and
		// calls generateInitialPage or sendRequestToChatServer already sees this chat.
		cobrowseInteraction = textChatInteraction;
		controller.postEscalateToCobrowseSuccessEvent(getChannelID(), textChatInteraction, textChatInteraction.getTextChatId());
	}

	/**
	 * The body of the co-browse window's first page: the chat it co-browses.
	 */
	public String generateInitialPage(Map parameterMap)
	{
		// parameterMap is not read. For example, a chat with ID 42 gives the body text "Co-browse
		// of chat 42.".
		String text = cobrowseInteraction == null ? "No chat has been escalated to co-browse."
				: "Co-browse of chat " + cobrowseInteraction.getTextChatId() + ".";
		return "<head><title>Co-browse</title></head><body><p>" + text + "</p></body>";
	}

	/**
	 * Sends a message of the co-browse window to the customer of the chat escalated to co-browse.
	 */
	public void sendRequestToChatServer(String message)
	{
		// Without an escalated chat, the message is logged as a warning and dropped.
		if (cobrowseInteraction == null)
		{
			getLog().asWarning("Co-browse message dropped: no chat has been escalated to co-browse");
			return;
		}
		// Goes through sendMessage, so the co-browse text is sent like any other chat message.
		sendMessage(cobrowseInteraction, new TextChatMessage.TextChatMessageBuilder(message).createMessage());
	}

	@Override
	public void setWorkflowChannelProvider(IWorkflowChannelProviderInterface asynchronousProvider) 
	{
		this.workflowChannelProviderInterface = asynchronousProvider;
	}
}

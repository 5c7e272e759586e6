/*
 * Base channel provider for workflow work items. It keeps the configured work types, the subset
 * marked active, an event ignore list and the interactions currently pushed to the agent.
 * Lifecycle calls (initialise, register, availability changes, shutdown, unregister) loop over
 * workTypes or activeWorkTypes and post one event per work type that is not in eventIgnoreList,
 * using a "WORKFLOW_" prefixed channel ID. register runs the queueing checks first; these parse
 * the numeric work type ID and the comma-separated queue list into queueIdArray. init must run
 * before anything that reads workTypes.get(0), and the work item operations return fixed failure
 * values for subclasses to override.
 */
package com.norlabex.interactionManager.init;

import com.norlabex.interactionManager.IWorkflowChannelProvider;
import com.norlabex.interactionManager.IWorkflowChannelProviderInterface;
import com.norlabex.interactionManager.InteractionInterface;
import com.norlabex.interactionManager.WorkItemInteraction;
import com.norlabex.interactionManager.workItemContent.IWorkItemContent;
import com.norlabex.workflow.common.interfaces.ClientAPI;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Provides an abstract implementation of IWorkflowChannelProvider. Most
 * workflow operations are stubs that return failure or safe values (false,
 * null, etc); event posting, queue parameter handling and work type
 * bookkeeping are shared by the implementing classes.
 */
public abstract class AbstractWorkItemChannelProvider extends AbstractChannelProvider implements IWorkflowChannelProvider {

    private static final long serialVersionUID = -4254822802424787049L;
    /**
     * Work types this provider serves. init replaces the list with exactly one entry, and the
     * connect, login, logout and disconnect events take their channel IDs from it.
     */
    protected List<String> workTypes = new ArrayList<String>();    
    /**
     * Work types currently active, filled by addActiveChannel without duplicates. The availability
     * and work done events loop over this list rather than workTypes, so none of them are posted
     * while it is empty.
     */
    protected List<String> activeWorkTypes = new ArrayList<String>();
    protected IWorkflowChannelProviderInterface workflowChannelProviderInterface;
    
    /**
     * Clears before adding, so repeated calls leave a single work type: init("A") then init("B")
     * leaves [B].
     */
    public void init(String workType) {
        this.workTypes.clear();
        this.workTypes.add(workType);
    }

    /** {@inheritDoc} */
    public String getChannelID() {
        // Reads the first work type, so init must have run first, since get(0) on an empty list
        // throws IndexOutOfBoundsException. For work type "CLAIMS" this returns "WORKFLOW_CLAIMS".
        return "WORKFLOW_" + workTypes.get(0);
    }

    public String getChannelID(String workflowWorkType) {
    	// Returns null for a work type not in workTypes. Availability events for an active work
    	// type that was never passed to init therefore carry a null channel ID.
    	if (workTypes.contains(workflowWorkType))
            return "WORKFLOW_" + workflowWorkType;
        else
            return null;
    }
    
    /** {@inheritDoc} */
    protected String getSystemPropertiesMapName() {
        return null;
    }
    
    public IWorkflowChannelProviderInterface getWorkflowChannelProviderInterface() {
		return workflowChannelProviderInterface;
	}

	public void setWorkflowChannelProviderInterface(
			IWorkflowChannelProviderInterface workflowChannelProviderInterface) {
		this.workflowChannelProviderInterface = workflowChannelProviderInterface;
	}
    

    /** {@inheritDoc} */
    public void accept(InteractionInterface interaction) {
        // stub for implementing classes
    }

    /** {@inheritDoc} */
    public void execute(InteractionInterface interaction, String methodName, List methodParameters) {
    // stub for implementing classes
    }

    /** {@inheritDoc} */
    public void execute(String methodName, List methodParameters) {
    // stub for implementing classes
    }

    /** {@inheritDoc} */
    public void markWorkDone(InteractionInterface interaction) {
        // Removes the interaction from the pushed list before posting, so isInteractionInProgress
        // turns false once nothing pushed remains. It then posts one work done event per active,
        // non-ignored work type.
        this.pushedInteractions.remove(interaction);
        for (String workType : activeWorkTypes) {
            if (!eventIgnoreList.contains(workType)) {
                postMarkWorkDoneSuccessEvent(workType,interaction);
            }   
        }
    }

    /** {@inheritDoc} */
    public void release(InteractionInterface interaction) {
    // stub for implementing classes
    }

    /** {@inheritDoc} */
    public List getUserData(InteractionInterface interaction, String propertyName) {
        return null;
    }

    /** {@inheritDoc} */
    public void setUserData(InteractionInterface interaction, List propertyList) throws RemoteException {
    // stub for implementing classes
    }

    /** {@inheritDoc} */
    public Object getProperty(InteractionInterface interaction, List parameters) {
        return null;
    }

    /** {@inheritDoc} */
    public void addActiveChannel(String channel) {
        // Keeping activeWorkTypes free of duplicates means each availability change posts at most
        // one event per work type.
        if (!activeWorkTypes.contains(channel)) {
            activeWorkTypes.add(channel);
        }
    }

    /** {@inheritDoc} */
    public void clearActiveChannels() {
        activeWorkTypes.clear();
    }


    /** {@inheritDoc} */
    public boolean requiresPolling() {
        return true;
    }
    
    /*
     * the work item operations below return stub values here
     * and are meant to be implemented by extending classes
     */
    public boolean isInteractionInProgress() {
    	// True as soon as one interaction is pushed. isAtMaxCapacity reuses this, so the provider
    	// counts as full with a single work item.
    	return !(pushedInteractions.isEmpty());
    }


    public IReturnValue send(IWorkItemContent workItemContent) {
    	// Code 1 with a message marks each work item operation below as unimplemented until a
    	// subclass overrides it.
    	return new InteractionReturnValue(1, "stub implementation in abstract class");
    }
    
    public IWorkItemContent load(String taskId) {
        return null;
    }
    
    public IReturnValue reassign(IWorkItemContent workItemContent, String queueName, String agentId) {
    	return new InteractionReturnValue(1, "stub implementation in abstract class");
    }
    
    public IReturnValue accept(IWorkItemContent workItemContent) {
    	return new InteractionReturnValue(1, "stub implementation in abstract class");
    }
    
    public IReturnValue restore(IWorkItemContent workItemContent) {
        return new InteractionReturnValue(1, "stub implementation in abstract class");
    }
    
    public IReturnValue reschedule(IWorkItemContent workItemContent, Date rescheduledTime) {
        return new InteractionReturnValue(1, "stub implementation in abstract class");
    }
    
    public IReturnValue remove(IWorkItemContent workItemContent) {
        return new InteractionReturnValue(1, "stub implementation in abstract class");

    }    
    
    public IReturnValue suspend(IWorkItemContent workItemContent) {
        return new InteractionReturnValue(1, "stub implementation in abstract class");

    }

    public IReturnValue pend(IWorkItemContent workItemContent) {
        return new InteractionReturnValue(1, "stub implementation in abstract class");

    }
    
    public IReturnValue submit(IWorkItemContent workItemContent) {
    	return new InteractionReturnValue(1, "stub implementation in abstract class");
	}
    
	/**
	 * CONNECT_FAILURE goes with connect failure events, LOGOUT_FAILURE is logged and sent on a
	 * failed logout, AVAILABLE_FAILURE goes with set available failure events, and
	 * NO_CLIENTAPI_FAILURE is logged when no client exists.
	 */
	protected static final String CONNECT_FAILURE = "Failed to create workflow client API";
    protected static final String LOGOUT_FAILURE = "Cannot logout of workflow client API";
    protected static final String AVAILABLE_FAILURE = "AVAILABLEFAILURE";
    protected static final String NO_CLIENTAPI_FAILURE = "No workflow client API - cannot perform operation";
    
    /**
     * Set only by setAvailable and setUnavailable, and read back by isAvailable().
     */
    protected boolean isAvailable = false;
    
    /**
     * Null until register receives a non-null target list. getTargets and setTargets copy the
     * array in both directions.
     */
    protected String[] targets;
    
    /**
     * Created in the constructor, so it exists for every constructed provider; markWorkDone
     * removes from it.
     */
    protected List<WorkItemInteraction> pushedInteractions = null;
    
    protected static final int MAX_WORK_ITEMS = 1000;
    
    public AbstractWorkItemChannelProvider () {
    	this.pushedInteractions = new ArrayList<WorkItemInteraction>();
    }
    
	/**
	 * Does nothing here; AbstractWorkflowChannelProvider overrides it together with getClientAPI,
	 * which returns null in this class.
	 */
	protected void createClientAPI() {
		
	};

	protected ClientAPI getClientAPI() {
		return null;
	};

    /**
     * Template method - extending classes should implement this
     * 
     * @see #isLoggedIn()
     * @return true if the channel provider is logged into the workflow database
     */
    protected boolean isWorkflowLoggedIn() {
        // In this class the provider always reports itself as logged in.
        return true;
    }    
    
    /** {@inheritDoc} */
    public void initialise(List initialiseProperties) {
        // Posts a connect success event per non-ignored work type without opening any connection.
        getLog().asDebug("AbstractWorkItemChannelProvider::initialise()");
        for (String workType : workTypes) {
            if (!eventIgnoreList.contains(workType)) {
                postConnectSuccessEvent(getChannelID(workType));
            }    
        }  
    }

    /** {@inheritDoc} */
    public boolean isAvailable() {
        return isAvailable;
    }

    /** {@inheritDoc} */
    public void register(LoginParameters loginParams) {
    	// The queueing checks run before anything else. If the numeric work type ID cannot be
    	// parsed, a login failure event is posted per non-ignored work type and neither targets
    	// nor success events follow.
    	if(!processQueueingParameters(loginParams)){
    		for (String workType : workTypes) {
    			if (!eventIgnoreList.contains(workType)) {
    				postLoginFailureEvent(getChannelID(workType), "Could not log into the configured queue(s).");
    			}
    		}
    		return;
    	}

        List<String> targetsList = loginParams.getWorkflowTargets();
        
        // A null target list leaves targets as it was, which is null on a first login.
        if (targetsList == null)
        {
            this.addInfoLogMessage("No workflow targets specified upon login - reverting to old work item retrieval method");
        }
        else
        {   
            // Sizing the array first lets toArray fill it in place. For targets [A, B] the log
            // reads "Logging in with the following workflow targets: A, B, ", keeping the trailing
            // separator.
            this.targets = new String[loginParams.getWorkflowTargets().size()];
            this.targets = loginParams.getWorkflowTargets().toArray(this.targets);
            StringBuilder messageBuffer = new StringBuilder();
            messageBuffer.append("Logging in with the following workflow targets: ");
            for (String target : this.targets)
            {
                messageBuffer.append(target);
                messageBuffer.append(", ");
            }
            this.addInfoLogMessage(messageBuffer.toString());
        }
        
        // Success events are posted whether or not targets were given; this class performs no
        // actual login.
        for (String workType : workTypes) {
            if (!eventIgnoreList.contains(workType)) {
                postLoginSuccessEvent(getChannelID(workType));
            } 
        }
        
    }
    
    /**
     * Queue state filled by processQueueingParameters. queueIdArray stays null until
     * getLoginQueues runs, which happens only when queueing is enabled and the numeric ID parsed.
     */
    protected boolean isQueueingEnabled = false;
	protected String queuesCommaSeparated;
    protected int workTypeNumericId;
    protected int[] queueIdArray;
	
	protected boolean processQueueingParameters(LoginParameters loginParams){
    	// With queueing off this returns true and leaves the numeric ID and queue fields
    	// untouched. Only an unparsable numeric ID makes it false; problems with the queue string
    	// are just logged and fall back to no queues.
    	if (!determineIfQueueingIsEnabled(loginParams)) return true;
    	if (!determineNumericWorkTypeId(loginParams)) return false;
    	getLoginQueues(loginParams);
    	return true;
    }  
	
    
    protected boolean determineNumericWorkTypeId(LoginParameters loginParams){
    	String isQueueingEnabledString = loginParams.getAdditionalParameter(AdditionalParameters.WORK_TYPE_NUMERIC_ID);
		try {
			// A missing parameter reaches parseInt as null, which also throws
			// NumberFormatException, so absent and malformed values both return false.
			workTypeNumericId = Integer.parseInt(isQueueingEnabledString);
			return true;
		} catch(NumberFormatException e){
			getLog().asError("The numeric work type ID that is used for queueing could not be parsed from '" + 
					isQueueingEnabledString + "'. It will not be possible to retrieve work items with queueing enabled unless this is fixed.");
			return false;
		}
    	
    }
    
    protected boolean determineIfQueueingIsEnabled(LoginParameters loginParams){
    	String isQueueingEnabledString = loginParams.getAdditionalParameter(AdditionalParameters.IS_QUEUEING_ENABLED);
    	// Only the exact lowercase "true" enables queueing; null, "TRUE" or "yes" leave it
    	// disabled.
    	isQueueingEnabled = isQueueingEnabledString!= null && isQueueingEnabledString.equals("true");
    	return isQueueingEnabled;
    } 
    
    protected void getLoginQueues(LoginParameters loginParams){
    	queuesCommaSeparated = loginParams.getWorkflowLoginQueues();
    	// isUserLoggedIntoAnyQueues is true exactly when the queue string is null, and
    	// short-circuiting keeps length() from being called on null. An empty string also becomes
    	// null, meaning no queues.
    	if (isUserLoggedIntoAnyQueues() || queuesCommaSeparated.length() == 0){
    		queuesCommaSeparated = null;
    	} else	if ((queuesCommaSeparated.length() != 0) && !queuesCommaSeparated.matches("\\d+(,\\d+)*")){
			getLog().asError("Queue string: '" + queuesCommaSeparated + "' is invalid - it should be of the form queueId[,queueId[,queueId...]]. Logging the user in with no queues.");
			queuesCommaSeparated = null;
    	} 	
    	// A null string yields an empty array, so queueIdArray is non-null once this method has
    	// run.
    	queueIdArray = extractQueueArrayFromCommaSeparatedList(queuesCommaSeparated);
	}
    
    
	protected int[] extractQueueArrayFromCommaSeparatedList(String queueString){
		if (queueString == null){
			return new int[0];
		}
		// Each part goes to parseInt, so callers must pass digits only; through getLoginQueues the
		// pattern check guarantees that. "12,7" yields [12, 7].
		String queueStrings[] = queueString.split(",");
		int queueArray[] = new int[queueStrings.length];
		for (int i = 0; i < queueStrings.length; i++){
			queueArray[i] = Integer.parseInt(queueStrings[i]);
		}
		return queueArray;
	}

    /** {@inheritDoc} */
    public void swingIn() {
        super.swingIn();
        getLog().asInfo("Swinging session into workflow channel for workTypes [" + workTypes + "]");
        // setAvailable is dispatched to any subclass override, so the client API check in
        // AbstractWorkflowChannelProvider applies to swinging in as well.
        setAvailable(-1,-1,-1);
    }

    /** {@inheritDoc} */
    public void swingOut() {
        super.swingOut();
        getLog().asInfo("Swinging session out of workflow channel for workTypes [" + workTypes + "]");
        setUnavailable(-1,-1,-1);
    }

    /** {@inheritDoc} */
    public void setAvailable(int reasonCode, int logonMode, int waitTimeToCallPerson){
        // The flag is set even when activeWorkTypes is empty, in which case no event is posted.
        isAvailable = true;
        for (String workType : activeWorkTypes) {
            if (!eventIgnoreList.contains(workType)) {
                // The reason code, logon mode and wait time are not forwarded; the event receives
                // -1 values.
                postSetAvailableEvent(getChannelID(workType),-1,-1); 
            }    
        }       
        getLog().asInfo("setAvailable() - retrieving a workitem for workTypes [" + activeWorkTypes + "]");
    }

    /** {@inheritDoc} */
    public void setUnavailable(int reasonCode, int logonMode, int waitTimeToCallPerson) {
        isAvailable = false;       
        for (String workType : activeWorkTypes) {
            if (!eventIgnoreList.contains(workType)) {
                postSetUnavailableEvent(getChannelID(workType),-1,-1,-1); 
            }   
        }      
    }
    
    public void setUnavailable(String reasonCode, int logonMode, int waitTimeToCallPerson) {
       // stub for other channels to reuse
    }

    /** {@inheritDoc} */
    public void setPendingAvailable() {
    	// Pending states map straight onto the full availability changes and post the same events.
    	setAvailable(-1,-1,-1);
    }

    /** {@inheritDoc} */
    public void setPendingUnavailable() {
    	setUnavailable(-1,-1,-1);
    }

    /** {@inheritDoc} */
    public void shutdown() {
        // Posts a disconnect success event per configured, non-ignored work type; nothing is
        // closed here.
        for (String workType : workTypes) {
            if (!eventIgnoreList.contains(workType)) {
                postDisconnectSuccessEvent(getChannelID(workType));
            }    
        }      
    }

    /** {@inheritDoc} */
    public void unregister(int reasonCode) {
        getLog().asDebug("Successfully logged out of workflow - workTypes[" + workTypes + "]");
        // Clears the logged-in flag before the logout events are posted.
        setLoggedIn(false);
        for (String workType : workTypes) {
            if (!eventIgnoreList.contains(workType)) {
                postLogoutSuccessEvent(getChannelID(workType));
            }    
        }
    }
    
    protected boolean isUserLoggedIntoAnyQueues(){
    	// getLoginQueues relies on this being true exactly when the stored queue string is null.
    	return queuesCommaSeparated == null; 
    }

    public int[] getQueueIdArray(){
    	// Returns a copy so callers cannot change the stored queue IDs. The field is only assigned
    	// by getLoginQueues, which must have run first.
    	return queueIdArray.clone();
    }
    
    
	protected String[] getTargets() {
		return this.targets.clone();
	}

	protected void setTargets(String[] targets) {
		this.targets = targets.clone();
	}
	
	protected String getClientSessionId() {
		// stub for other channels to reuse
		return "";
	}
	
	public String getLogIdentifierSuffix() {
		// Like getChannelID(), this reads the first work type and needs init to have run.
		return this.workTypes.get(0);
	}
	
	public String getWorkType() {
        // Any count other than one, including zero, returns "MULTIPLE_WORK_TYPES".
        if (workTypes.size() == 1) {
            return workTypes.get(0);
        } else {
            return "MULTIPLE_WORK_TYPES";
        }
	}
	
    public boolean isAtMaxCapacity () {
    	return this.isInteractionInProgress();
    }
    
    public void addWorkTypeToEventIgnoreList (String workType) {
        // Duplicates are allowed here; the checks in this class use contains, so adding a work
        // type twice has the same effect as adding it once.
        eventIgnoreList.add(workType);
    }    
    
    /**
     * Work types whose events the loops in this class skip. It does not change which work types
     * are active or available.
     */
    protected List<String> eventIgnoreList = new ArrayList<String>();

	
}

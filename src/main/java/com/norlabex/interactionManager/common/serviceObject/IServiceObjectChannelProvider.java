package com.norlabex.interactionManager.common.serviceObject;

import com.norlabex.interactionManager.common.serviceObject.utils.IKVPListHolder;

import java.util.List;

/**
 * Provisional interface for the ServiceObject channel provider. Used to provide
 * a convenient means of stubbing out channel provider methods.
 *  
 */
public interface IServiceObjectChannelProvider
{
    /**
     * Handles an Established event.
     * 
     * @param callID
     *            The call ID
     */
    void handleEstablishedEvent(String callID);
    /**
     * Handles a Held event.
     * 
     * @param callID
     *          The call ID returned as ServiceRequestID
     */
    void handleHeldEvent(String callID);
    /**
     * Handles a Participant changed event.
     * 
     * @param callID
     *          The call ID returned as ServiceRequestID
     */
    void handleParticipantChangedEvent(String callID);
    /**
     * Handles a Released event. 
     * 
     * @param callID
     *          The call ID returned as ServiceRequestID
     */
    void handleReleasedEvent(String callID);
    /**
     * Handles a Retrieved event.
     * 
     * @param callID
     *          The call ID returned as ServiceRequestID
     */
    void handleRetrievedEvent(String callID);
    /**
     * Handles a Ringing event. 
     * 
     * @param callID
     *          The call GUID
     */
    void handleRingingEvent(String callID, String cli, String dnis);
    /**
     * Handles a Contact Scope Change event.
     * 
     * @param contactScope
     *          The contact scope
     */
    void handleContactScopeChangeEvent(String contactScope);
    /**
     * Handles a Dialling event.
     * 
     * @param callID
     *          The call ID returned as ServiceRequestID
     */
    void handleDiallingEvent(String callID);
    /**
     * Handles a Destination Busy event.
     * 
     * @param callID
     *          The call ID returned as ServiceRequestID
     */
    void handleDestBusyEvent(String callID);
    /**
     * Handles an Abandoned event. 
     * 
     * @param callID
     *            The call GUID
     */
    void handleAbandonedEvent(String callID);
    /**
     * Handles a Data Changed event. 
     * @param callID
     *            The call GUID
     */
    void handleDataChangedEvent(String callID);
    /**
     * Handles a Get User Data event.
     * 
     * @param callID
     *            The call GUID
     */
    void handleGetUserDataEvent(String callID);
    /**
     * Handles a Get All User Data event.
     * 
     * @param data
     *            The user data
     */
    void handleGetAllUserDataEvent(IKVPListHolder data);
    /**
     * This handles an error event.
     */
    void handleErrorEvent(String errorMessage);
    /**
     * This handles a ready event.
     */
    void handleReadyEvent();
    /**
     * This handles a user event.
     */
    public void handleUserEvent();
	/**
	 * Called when a request has timed out.
	 * @param request the timed out request.
	 */
    void requestTimedOut(ServiceObjectChannelProvider.RequestType request);

    /**
     * Posts an event to the Controller. A SERVICE_STATE_LOGGED_ON event is
     * posted.
     *  
     */
    void handleLoggedOnEvent();

    /**
     * Posts an event to the Controller. A ALREADY_LOGGED_ON event is posted.
     *  
     */
    void handleAlreadyLoggedOnEvent();

    /**
     * Logs the given message as an error.
     * 
     * @param errorMessage
     *            The message
     */
    void addErrorLogMessage(String errorMessage);

    /**
     * Logs the given message as a debug.
     * 
     * @param debugMessage
     *            The message
     */
    void addDebugLogMessage(String debugMessage);

    /**
     * Stops the event handler. Posts a SERVICE_STATE_LOGGED_OFF event.
     *  
     */
    void handleLoggedOffEvent();

    /**
     * Tells the FSM that the agent is not ready.
     *  
     */
    void handleNotReadyEvent();

    /**
     * Logs that the network has been reached.
     * 
     * @param network
     */
    void handleNetworkReachedEvent(String network);
    
    /**
     * This overload of the participant-changed handler also carries the extension, the status and
     * the cli value for the call.
     */
    void handleParticipantChangedEvent(String callID, String extension, String status, String cli);

    /**
     * Returns the request that has been queued the longest among those added with
     * addRequestToQueue.
     */
    ServiceObjectChannelProvider.RequestType getOldestRequest();


    /**
     * The timeout is in milliseconds. Returns the requests taken off the queue for going past it.
     * requestTimedOut is the matching callback for one timed-out request.
     */
    List<ServiceObjectChannelProvider.RequestType> removeTimedOutRequests(long timeoutMillis);

	/**
	 * Adds a request to the queue that getOldestRequest and removeTimedOutRequests work on.
	 */
	void addRequestToQueue(ServiceObjectChannelProvider.RequestType request);

    /**
     * Handles a change on a terminal connection for the given call. The what, where and how
     * strings are passed along with the dnis and clip values.
     */
    void handleTerminalConnectionChangedEvent(String callID, String what, String where, String how, String dnis, String clip);

}

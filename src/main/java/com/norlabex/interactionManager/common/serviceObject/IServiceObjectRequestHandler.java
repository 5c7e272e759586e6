package com.norlabex.interactionManager.common.serviceObject;

import com.norlabex.api.so.GtRequestException;
import com.norlabex.api.so.IBrokerSession;
import com.norlabex.common.interfaces.ILog;
import com.norlabex.interactionManager.common.serviceObject.utils.IKVPListHolder;

/**
 * This is the interface used to request and drop calls on the server. This can
 * be stubbed out for test purposes.
 */
public interface IServiceObjectRequestHandler
{
    /**
     * Sets the broker session object that should be used to create a service session
     * @param brokerSession
     */
    void setServiceSession(IBrokerSession brokerSession);
    /**Logs in to the ServiceObject. This takes all the parameters required to log
     * in to the Service Object.
     * @param username The Telephony username
     * @param password The Telephony password
     * @param extension The extension to use
     * @param workstation The workstation name
     * @throws GtRequestException if logon fails.
     */
    void agentLogon(String username, String password, String extension, String workstation,
            String domain, String serverName, String portNumber) throws GtRequestException;

    /**
     * Logs in to the ServiceObject.
     * @param username The Telephony username
     * @param extension The extension to use
     * @param workstation The workstation name
     * @throws GtRequestException if logon fails.
     */
    void agentLogon(String username, String extension, String workstation) throws GtRequestException;
    
    /**
     * Logs off from the ServiceObject.
     * @throws GtRequestException
     */
    void agentLogoff() throws GtRequestException;
    
    /**
     * Requests the CCT System to set the agent state to Not Ready
     * @param reason Reason for changing state to not ready
     * @throws GtRequestException
     */
    void agentNotReady(String reason) throws GtRequestException;
    
    /**
     * Requests the CCT System to set the agent state to Ready
     * @throws GtRequestException
     */
    void agentReady() throws GtRequestException;
    /**
     * Alternates calls
     * @throws GtRequestException if the request is rejected.
     */
    void alternateCalls() throws GtRequestException;
    /**
     * Holds the call.
     * @param callID The call ID
     * @throws GtRequestException
     */
    void holdCall(String callID) throws GtRequestException;
    /**
     * Retrieves the call.
     * @param callID The call ID
     * @throws GtRequestException
     */
    void retrieveCall(String callID) throws GtRequestException;
    /**
     * Hangs up the call.
     * @param callID The call ID
     * @throws GtRequestException
     */
    void hangUp(String callID) throws GtRequestException;
    /**
     * Send a transferStart Request.
     * @param destination The number to transfer to
     * @throws GtRequestException if the request is rejected.
     */
    void transferStart(String callID, String destination) throws GtRequestException;
    /**
     * Send a transferExec Request.
     * @throws GtRequestException if the request is rejected.
     */
    void transferExec(String callID) throws GtRequestException;
    /**
     * Send a confStart Request.
     * @param destination The number to conference with
     * @throws GtRequestException if the request is rejected.
     */
    void confStart(String callID, String destination) throws GtRequestException;
    /**
     * Sends a conference exec request.
     * @throws GtRequestException if the request is rejected.
     */
    void confExec(String callID) throws GtRequestException;
    /**Sets one or more
     * data items on the call with the given search key.
     * @param inputData the data item or CSV list to set
     * @param searchKey The values to set against
     * @throws GtRequestException if the request is rejected.
     */
    void setUserData(String inputData, String searchKey) throws GtRequestException;
    /**Gets one or more
     * data items on the call with the given search key.
     * @param inputDataIdList the data item(s) to get
     * @param searchKey The value to match
     * @throws GtRequestException if the request is rejected.
     */
    void getUserData(String inputDataIdList, String searchKey) throws GtRequestException;
    /**
     * Makes a call to the number in the String.
     * @param destination The number to call
     * @throws GtRequestException
     */
    void makeCall(String destination) throws GtRequestException;
    /**
     * Answers a call on the give channel.
     * @param channelIdentifier
     * @throws GtRequestException
     */
    void answer(String channelIdentifier) throws GtRequestException;
    /**
     * Sends a recordUpdate to the ServiceObject.
     * 
     * @throws GtRequestException
     *             if the request is rejected.
     */
    void recordUpdate() throws GtRequestException;
    /**
     * Sends a recProcessed request.
     * 
     * @throws GtRequestException
     *             if the request is rejected.
     */
    void recProcessed() throws GtRequestException;
    /**
     * Sends a quit request.
     * 
     * @throws GtRequestException
     *             if the request is rejected.
     */
    void quit() throws GtRequestException;
    
    /**
     * Sends a transferMute request for the given call, with the second argument passed as given.
     * If the request is rejected, a GtRequestException is thrown.
     */
    void transferMute(String callID, String string) throws GtRequestException;
    /**
     * Sends a sendUserEvent event to the ServiceObject.
     * @throws GtRequestException if user event cannot be generated.
     */
    void sendUserEvent() throws GtRequestException;

    /**
     * Sends a emergencyKey event to the ServiceObject.
     * @throws GtRequestException if emergencyKey cannot be generated.
     */
    void emergencyKey() throws GtRequestException;

    /**
     * Sends a makeSetBusy 
     * @throws GtRequestException if makeSetBusy cannot be generated.
     */
    void makeSetBusy() throws GtRequestException;

    /**
     * @param dtmfString
     */
    void generateDTMF(String dtmfString) throws GtRequestException;
    
    /**
     * Requests all user data attached to the given call. This method returns nothing, so the data
     * has to reach the caller by a separate path. The channel provider interface has
     * handleGetAllUserDataEvent, which takes an IKVPListHolder.
     */
    void getAllUserData(String callID) throws GtRequestException;
    
    /**
     * Writes the key-value pairs in the holder onto the given call. It differs from setUserData,
     * which takes a data string and matches calls by a search key. This form names the call ID
     * directly. If the request is rejected, a GtRequestException is thrown.
     */
    void setAllUserData(IKVPListHolder data, String callID) throws GtRequestException;

    /**
     * Sets the log this handler writes to. The channel provider also takes its own ILog through
     * setLog, and the two are set separately.
     */
    void setLog(ILog log);
}

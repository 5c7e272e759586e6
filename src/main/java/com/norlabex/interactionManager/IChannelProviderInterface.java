package com.norlabex.interactionManager;

import com.norlabex.interactionManager.init.LoginParameters;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.List;

/**
 * This is the base interface that provides methods which are common across all channel providers to provide support for
 * interactions. Other methods which are more multimedia or dialler specific would exist in more specific interfaces.
 */
public interface IChannelProviderInterface extends Serializable {

    /**
     * Initialise the channel provider with the given property list. If this method or any other method throws an
     * UnsupportedOperationException then this means the provider does not support this functionality.
     *
     * @param ctiProperties
     * @exception ChannelProviderConnectFailureException thrown if problem occurs connecting to the CTI adapter via the channel
     *               provider
     */
    public void initialise(List<KeyValuePair> ctiProperties) throws ChannelProviderConnectFailureException, RemoteException;

    /**
     * Clear up resources and shutdown the channel provider cleanly.
     */
    public void shutdown() throws RemoteException;

    /**
     * Perform a check to see if the channel provider is valid.
     *
     * @param displayError
     * @return boolean
     */
    public boolean isChannelProviderValid(boolean displayError) throws RemoteException;

    /**
     * Login to the specific CTI system using the provider implementation. Uses a LoginParameters object to encapsulate all the
     * parameters required from the login screen, e.g. username,password,address... This method call is asynchronous.
     *
     * @param loginParams
     */
    public void register(LoginParameters loginParams) throws RemoteException;

    /**
     * logout from the specific CTI system using the provider implementation. Receives a reason code which is specific to the CTI
     * system. This method call is asynchronous.
     *
     * @param reasonCode
     */
    public void unregister(int reasonCode) throws RemoteException;

    /**
     * Check to see if the provider is out of service, this can occur when communication is lost with the system.
     */
    public boolean isOutOfService() throws RemoteException;

    /**
     * Activate the user on the telephony system. Pass in a list of keyvalue pairs which contain values like WorkMode and reason code.
     *
     * @param activateParameters
     */
    public void activate(List activateParameters) throws RemoteException;

    /**
     * This method is for putting the agent in the AVAILABLE state on the CTI system.
     *
     * @param reasonCode - the reason for the event
     * @param inboundProfile - the work mode
     * @param additionalState - additional state for example auto answer etc..
     * @exception RemoteException
     */
    public void setAvailable(int reasonCode, int inboundProfile, int additionalState) throws RemoteException;

    /**
     * This method is for putting the agent in the UNAVAILABLE state on the CTI system.
     *
     * @param reasonCode - the reason for the event
     * @param inboundProfile - the work mode
     * @param additionalState - additional state for example auto answer etc..
     * @exception RemoteException
     */
    public void setUnavailable(int reasonCode, int inboundProfile, int additionalState) throws RemoteException;

    /**
     * This method is for putting the agent in the AVAILABLE state on the CTI system.
     *
     * @param reason - the reason for the event
     * @param reasonCode - the reason code for the event
     * @param inboundProfile - the work mode
     * @param additionalState - additional state for example auto answer etc..
     * @exception RemoteException
     */
    public void setAvailable(String reason, int reasonCode, int inboundProfile, int additionalState) throws RemoteException;

    /**
     * This method is for putting the agent in the UNAVAILABLE state on the CTI system.
     *
     * @param reason - the reason for the event
     * @param reasonCode - the reason code for the event
     * @param inboundProfile - the work mode
     * @param additionalState - additional state for example auto answer etc..
     * @exception RemoteException
     */
    public void setUnavailable(String reason, int reasonCode, int inboundProfile, int additionalState) throws RemoteException;

    /**
     * Is the user available in terms of not in out of service.
     *
     * @return boolean indicating whether the user is available
     */
    public boolean isAvailable() throws RemoteException;

    /**
     * Put user in pending available state and wait for work done.
     *
     * @exception RemoteException
     */
    public void setPendingAvailable() throws RemoteException;

    /**
     * Put user in pending unavailable state and wait for work done.
     *
     * @exception RemoteException
     */
    public void setPendingUnavailable() throws RemoteException;

    /**
     * This method is for swinging into the inbound campaign.
     *
     * @exception RemoteException
     */
    public void swingIn() throws RemoteException;

    /**
     * This method is for swinging out of the inbound campaign.
     *
     * @exception RemoteException
     */
    public void swingOut() throws RemoteException;

    /**
     * accept the interaction.
     *
     * @param interaction
     */
    public void accept(InteractionInterface interaction) throws RemoteException;

    /**
     * Release or reject the interaction from the queue.
     *
     * @param interaction
     */
    public void release(InteractionInterface interaction) throws RemoteException;

    /**
     * release or reject the interaction from the queue, giving the reason to reject.
     *
     * @param interaction
     * @param reason
     * @exception RemoteException
     */
    public void release(InteractionInterface interaction, String reason) throws RemoteException;

    /**
     * Do the work done operation on the interaction. This is a convenience method and the uses are implementation specific.
     *
     * @param interaction
     */
    public void markWorkDone(InteractionInterface interaction) throws RemoteException;

    /**
     * Execute an implementation specific action against the CTI system for an interaction.
     *
     * @param interaction
     * @param methodName
     * @param methodParameters
     */
    public void execute(InteractionInterface interaction, String methodName, List methodParameters) throws RemoteException;

    /**
     * Execute an implementation specific action against the CTI system where there is no interaction.
     *
     * @param methodName
     * @param methodParameters
     */
    public void execute(String methodName, List methodParameters) throws RemoteException;

    /**
     * Get the user data from the interaction, the string key will reference the key in the list of keyvalue pairs.
     *
     * @param interaction
     * @param key
     * @return List containing a list of strings.
     */
    public List getUserData(InteractionInterface interaction, String key) throws RemoteException;

    /**
     * Set the user data belonging to a particular interaction.
     *
     * @param interaction
     * @param nameValuePairList
     */
    public void setUserData(InteractionInterface interaction, List nameValuePairList) throws RemoteException;

    /**
     * Get a property value from the interaction.
     *
     * @param interaction
     * @param parameters
     * @return Object
     */
    public Object getProperty(InteractionInterface interaction, List parameters) throws RemoteException;

    /**
     * Has the user successfully authenticated and logged on.
     *
     * @return boolean - true if the user is logged in
     */
    public boolean isLoggedIn() throws RemoteException;

    /**
     * Handle the situation of the channel not being connected.
     *
     * @param channelType
     */
    public void handleChannelNotConnected(String channelType) throws RemoteException;

    /**
     * Does the channel provider have the given capability.
     *
     * @param capability
     * @return boolean
     */
    public boolean hasCapability(int capability) throws RemoteException;

    /**
     * Get the name of the channel type associated to the provider.
     *
     * @return String type of the channel, e.g. email,phone..
     */
    public String getChannelTypeName() throws RemoteException;

    /**
     * Specifies if this provider handles multiple work type interactions.
     *
     * @return whether this handles multiple work types.
     */
    public boolean handlesMultipleWorkTypes() throws RemoteException;

    /**
     * Adds a channel to the local cache of active channels.
     *
     * @param channelType
     */
    public void addActiveChannel(String channelType) throws RemoteException;

    /**
     * Passes a reference to the workflow channel provider so that it can have direct access to it to post messages.
     *
     * @param myWorkflowChannelProvider
     */
    public void setWorkflowChannelProvider(IWorkflowChannelProviderInterface myWorkflowChannelProvider) throws RemoteException;

    /**
     * Adds to a list of work types not to be passed the events such as PROGRESS, RINGING and ESTABLISHED.
     *
     * @param workType
     */
    public void addWorkTypeToEventIgnoreList(String workType) throws RemoteException;

    /**
     * Clears the local cache of active channels.
     */
    public void clearActiveChannels() throws RemoteException;

}

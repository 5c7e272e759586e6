package com.norlabex.interactionManager.common.serviceObject;

import com.norlabex.api.broker.IGtBrokerSession;
import com.norlabex.api.so.IGtServerRequest;

/**
 * This is the event handler class for Service Object events. It is run in it's
 * own thread.
 */
public interface IServiceObjectEventHandler extends Runnable {

    /**
     * Returns the next server request, if there is one.
     * 
     * @return Will be an instance of IGtServerRequest
     */
    public abstract IGtServerRequest getNextServerRequest() throws ServiceObjectChannelProviderException;

    /**
     * This is called once for every server request.
     * 
     * @param request
     *            The GT Server request
     */
    public abstract void processServerRequest(IGtServerRequest request);

    /**
     * Sets the channel provider for this object
     * 
     * @param channelProvider
     *            The channel provider
     */
    public abstract void setChannelProvider(IServiceObjectChannelProvider channelProvider);

    /**
     * Starts the event handler.
     * 
     * @param connectionTimeout
     *            The time for which to try to reach the network
     * @param transmissionPeriod
     *            The transmission period
     */
    void startHandler(long connectionTimeout, int transmissionPeriod);

    /**
     * Sets the broker session in the service session adapter. Could be a real
     * broker session or a mock.
     * 
     * @param brokerSession
     *            The broker session
     */
    void setBrokerSession(IGtBrokerSession brokerSession);

    /**
     * Stops the event handler. This is used when the server FSM is about to
     * bring the system DOWN.
     *  
     */
    public abstract void stopHandler();

}

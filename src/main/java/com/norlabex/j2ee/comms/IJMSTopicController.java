package com.norlabex.j2ee.comms;

import java.rmi.RemoteException;
import java.util.Map;

import javax.jms.JMSException;

/**
 * Both ends of the lifecycle, initialise and release, throw JMSException. Callers must handle JMS
 * failures when setting up as well as when tearing down.
 */
public interface IJMSTopicController {
    /**
     * initialise
     * @throws JMSException If there was a problem during configuration
     */
    void initialise() throws JMSException;

    /**
     * Release resources
     * @throws JMSException If there was a problem cleaning up
     */
    void release() throws JMSException;

    /**
     * Get the session id associated with this controller
     * @return A String comprising the session ID
     */
    String getSessionID();

    /**
     * Fires a topic event into a remote session
     * @param sessionID Session that perform the remote method
     * @param eventName Name of the event to be fired
     * @param eventData Map of event data
     * @throws RemoteException
     */
    void remoteTopicEvent(String sessionID, String eventName, Map eventData) throws java.rmi.RemoteException;

}

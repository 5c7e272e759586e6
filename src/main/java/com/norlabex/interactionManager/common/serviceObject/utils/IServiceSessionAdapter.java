package com.norlabex.interactionManager.common.serviceObject.utils;

import com.norlabex.api.broker.GtBrokerException;
import com.norlabex.api.broker.IGtBrokerSession;
import com.norlabex.api.so.IBrokerSession;

/**
 * Indirection over a broker service session.
 *
 */
public interface IServiceSessionAdapter {

    /** Returns the IGtBrokerSession for the ServiceSession. */
    IGtBrokerSession getBrokerSession();

    /**
     * registers the service with the Broker.
     */
    void register(String hostName, String portNumber, String command) throws GtBrokerException;

    /** Removes the registration from the Broker for this service. */
    void unregister();

    /** Sets the service session to use. */
    void setServiceSession(IBrokerSession serviceSession);

    /** Returns the service session currently in use. */
    IBrokerSession getServiceSession();
}

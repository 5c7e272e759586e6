/*
 * Forwards registration calls to a settable IBrokerSession. setServiceSession must be called
 * first, since register, unregister and getBrokerSession dereference the field.
 */
package com.norlabex.interactionManager.common.serviceObject.utils;

import com.norlabex.api.broker.GtBrokerException;
import com.norlabex.api.broker.IGtBrokerSession;
import com.norlabex.api.so.GtServiceSession;
import com.norlabex.api.so.IBrokerSession;

public class ServiceSessionAdapter implements IServiceSessionAdapter {

    private IBrokerSession serviceSession;

    public IGtBrokerSession getBrokerSession() {
        // The cast requires the session to be a GtServiceSession; any other IBrokerSession raises
        // ClassCastException here.
        return ((GtServiceSession)serviceSession).getBrokerSession();
    }

    public void register(String hostName, String portNumber, String className) throws GtBrokerException {
        serviceSession.register(hostName, portNumber, className);
    }

    public void unregister() {
        serviceSession.unregister();
    }

    public void setServiceSession(IBrokerSession serviceSession) {
        this.serviceSession = serviceSession;
    }

    public IBrokerSession getServiceSession() {
        return serviceSession;
    }
}

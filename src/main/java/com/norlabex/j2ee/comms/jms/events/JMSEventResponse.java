package com.norlabex.j2ee.comms.jms.events;

import com.norlabex.j2ee.comms.mux.SessionStateEventResponse;

import java.util.List;

/**
 * This class encapsulates the return grasp from a server-side script. It is simply 
 * a list of SendCommandDescriptor objects, and is returned from a JMSGraspEventProcessor.
 * This class is usually sent from the server to the client. JMS is a bit of a unique case
 * where this class is sent *from* the server *to* the server.
 */
public class JMSEventResponse extends SessionStateEventResponse {

    /**
     * Constructor for JMSEventResponse.
     * @param commandDescriptors the SendCommandDescriptor objects to be returned
     */
    public JMSEventResponse(List commandDescriptors) {
        // JMSGraspEventListener reads this list back through getReturnValue() and casts it to a
        // List.
        super(commandDescriptors);
    }
}

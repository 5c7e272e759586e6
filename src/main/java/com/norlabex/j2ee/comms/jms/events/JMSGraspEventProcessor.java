/*
 * Adapts JMS grasp events to the shared transportable processing. It unwraps the descriptor array
 * carried by a JMSGraspEvent and supplies the universal controller's client controller to the base
 * class. It then wraps the returned descriptors in a JMSEventResponse for the listener.
 */
package com.norlabex.j2ee.comms.jms.events;

import com.norlabex.common.comms.IClientController;
import com.norlabex.common.comms.IUniversalController;
import com.norlabex.common.comms.SendCommandDescriptor;
import com.norlabex.common.comms.event.IEvent;
import com.norlabex.common.comms.event.IEventResponse;
import com.norlabex.j2ee.comms.TransportableEventProcessor;

import java.util.Arrays;
import java.util.List;

/**
 * Processes received grasp events from JMS input queues.
 * 
 */
public class JMSGraspEventProcessor extends TransportableEventProcessor {

    private IUniversalController universalController;

    public JMSGraspEventProcessor(IUniversalController controller) {
        universalController = controller;
    }

    /*
     * (non-Javadoc)
     *
     * @seecom.norlabex.common.comms.event.AbstractEventProcessor#
     * createResponse(java.util.List)
     */
    @Override
    public IEventResponse createResponse(List returnedDescriptors) {
        // JMSGraspEventListener casts the response to JMSEventResponse, so a different response
        // type here would fail there.
        return new JMSEventResponse(returnedDescriptors);
    }

    /*
     * (non-Javadoc)
     *
     * @see
     * com.norlabex.j2ee.comms.TransportableEventProcessor#getClientController()
     */
    @Override
    protected IClientController getClientController() {
        // The controller is fetched from the universal controller on every call, not cached here.
        return universalController.getClientController();
    }

    /*
     * (non-Javadoc)
     *
     * @seecom.norlabex.j2ee.comms.TransportableEventProcessor#
     * getDescriptorList(com .norlabex.common.comms.event.IEvent)
     */
    @Override
    protected List getDescriptorList(IEvent event) {
        // Only JMSGraspEvent is accepted. Arrays.asList gives a fixed-size view over the payload
        // array, so writes reach the array and adding or removing throws.
        SendCommandDescriptor[] grasp = ((JMSGraspEvent) event).getPayload();
        List commandDescriptors = Arrays.asList(grasp);
        return commandDescriptors;
    }
}

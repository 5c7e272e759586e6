/*
 * Carries the command descriptors from a received JMS message, together with the listener to
 * notify and the processor to run. JMSGraspEventProcessor reads the descriptors back through
 * getPayload.
 */
package com.norlabex.j2ee.comms.jms.events;

import com.norlabex.common.comms.SendCommandDescriptor;
import com.norlabex.common.comms.event.IEvent;
import com.norlabex.common.comms.event.IEventListener;
import com.norlabex.common.comms.event.IEventProcessor;

/**
 * This class represents a grasp that has been received from a JMS grasp queue.
 *
 */
public class JMSGraspEvent implements IEvent {
    private SendCommandDescriptor[] payload;

    private IEventListener listener;

    private IEventProcessor processor;

    public JMSGraspEvent(SendCommandDescriptor[] payload, IEventListener listener, IEventProcessor processor) {
        this.payload = payload;
        this.listener = listener;
        this.processor = processor;
    }

    /* (non-Javadoc)
     * @see com.norlabex.common.comms.event.IEvent#getEventListener()
     */
    @Override
    public IEventListener getEventListener() {
        return listener;
    }

    /* (non-Javadoc)
     * @see com.norlabex.common.comms.event.IEvent#getEventProcessor()
     */
    @Override
    public IEventProcessor getEventProcessor() {
        return processor;
    }

    /**
     * Returns the same array given to the constructor, not a copy; JMSGraspEventProcessor wraps it
     * as a fixed-size list.
     */
    public SendCommandDescriptor[] getPayload() {
        return payload;
    }
}

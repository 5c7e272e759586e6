/*
 * Turns a received subscription message into an event that processes itself. The constructor
 * checks for a single subscription descriptor and keeps its transportable. processEvent hands that
 * transportable to the SubscriptionWatcher, which adds or removes the subscriber; no listener or
 * response is produced.
 */
package com.norlabex.j2ee.comms.jms.events;

import com.norlabex.common.client.grasp.SUBSCRIBE_Transportable;
import com.norlabex.common.comms.SendCommandDescriptor;
import com.norlabex.common.comms.event.EventProcessorException;
import com.norlabex.common.comms.event.IEvent;
import com.norlabex.common.comms.event.IEventListener;
import com.norlabex.common.comms.event.IEventProcessor;
import com.norlabex.common.comms.event.IEventResponse;
import com.norlabex.j2ee.comms.jms.SubscriptionWatcher;

public class JMSSubscriptionEvent implements IEvent, IEventProcessor {
    private SUBSCRIBE_Transportable payload;

    private SubscriptionWatcher watcher;

    public JMSSubscriptionEvent(SendCommandDescriptor[] grasp, SubscriptionWatcher watcher) {
        // Exactly one descriptor is accepted; an empty array or several descriptors throw
        // IllegalArgumentException.
        if (grasp.length != 1) {
            throw new IllegalArgumentException("Invalid number of SendCommandDescriptor's. Expecting 1" + ", but received [" + grasp.length + "]");
        }
        // Any other transport code is rejected with IllegalArgumentException before the cast, so
        // the stored payload is always a SUBSCRIBE_Transportable.
        SendCommandDescriptor sdc = grasp[0];

        // 154 is the transport code of SUBSCRIBE_Transportable
        if (sdc.getTransportCode().intValue() == 154) {
            payload = (SUBSCRIBE_Transportable) sdc.getTransportable();
        } else {
            throw new IllegalArgumentException(
                    "Invalid Transportable Type [" + sdc.getTransportCode().intValue() + "] was expection SUBSCRIBE_Transportable:[" + 154 + "]");
        }
        this.watcher = watcher;
    }

    public SUBSCRIBE_Transportable getPayload() {
        return payload;
    }

    /* (non-Javadoc)
     * @see com.norlabex.common.comms.event.IEvent#getEventListener()
     */
    @Override
    public IEventListener getEventListener() {
        // With no listener, nothing is notified after processing.
        return null;
    }

    /* (non-Javadoc)
     * @see com.norlabex.common.comms.event.IEvent#getEventProcessor()
     */
    @Override
    public IEventProcessor getEventProcessor() {
        return this;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.norlabex.common.comms.event.IEventProcessor#processEvent(com.norlabex.common.comms.event.IEvent)
     */
    @Override
    public IEventResponse processEvent(IEvent event) throws EventProcessorException {
        // The event argument is ignored; the payload stored at construction is applied and a null
        // response is returned.
        watcher.updateSubscription(payload);
        return null;
    }

}

/*
 * Pairs a CookieEventProcessor with the listener that receives its outcome, exposing both through
 * the IEvent accessors.
 */
package com.norlabex.httpClient.events;

import com.norlabex.common.comms.event.IEvent;
import com.norlabex.common.comms.event.IEventListener;
import com.norlabex.common.comms.event.IEventProcessor;

public class CookieEvent implements IEvent {
    private final CookieEventProcessor eventProcessor;
    private final IEventListener eventListener;

    public CookieEvent(CookieEventProcessor eventProcessor, IEventListener eventListener) {
        this.eventProcessor = eventProcessor;
        this.eventListener = eventListener;
    }

    public IEventListener getEventListener() {
        return eventListener;
    }

    /**
     * Returns the processor under the wider IEventProcessor type that the event contract uses.
     */
    public IEventProcessor getEventProcessor() {
        return eventProcessor;
    }
}

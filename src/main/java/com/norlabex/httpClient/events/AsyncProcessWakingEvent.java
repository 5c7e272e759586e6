package com.norlabex.httpClient.events;

import com.norlabex.common.comms.event.IEvent;
import com.norlabex.common.comms.event.IEventListener;
import com.norlabex.common.comms.event.IEventProcessor;

/**
 * Event carrying an event processor that wakes an asynchronous process; it has no event listener.
 */
public class AsyncProcessWakingEvent implements IEvent {

    private IEventProcessor eventProcessor;

    public AsyncProcessWakingEvent(IEventProcessor eventProcessor) {
        super();
        this.eventProcessor = eventProcessor;
    }

    public IEventProcessor getEventProcessor() {
        return eventProcessor;
    }

    public IEventListener getEventListener()
    {
        // Always null; the work travels only through getEventProcessor.
        return null;
    }

}

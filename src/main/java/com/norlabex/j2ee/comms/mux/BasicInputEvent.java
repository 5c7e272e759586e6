/*
 * Holds an event's processor and listener in two mutable fields, each null until its setter is
 * called. The IEvent getters return whatever was last set, so callers must set both before the
 * event is dispatched.
 */
package com.norlabex.j2ee.comms.mux;

import com.norlabex.common.comms.event.IEvent;
import com.norlabex.common.comms.event.IEventListener;
import com.norlabex.common.comms.event.IEventProcessor;

/**
 * Basic implementation of event
 */
public class BasicInputEvent implements IEvent
{
    private IEventProcessor eventProcessor;
    private IEventListener eventListener;

    public IEventProcessor getEventProcessor()
    {
        return this.eventProcessor;
    }

    public IEventListener getEventListener()
    {
        return this.eventListener;
    }

    public void setEventProcessor(IEventProcessor eventProcessor)
    {
        this.eventProcessor = eventProcessor;
    }

    public void setEventListener(IEventListener eventListener)
    {
        this.eventListener = eventListener;
    }
}

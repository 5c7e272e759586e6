/*
 * Wraps a named built-in event and its data as an event that processes itself: processEvent posts
 * it to the process engine taken from the controller, then sets a processed flag and wakes threads
 * blocked in waitforEventToBeProcessed. The flag is set on success and on RemoteException alike,
 * so a waiter is released either way.
 */
package com.norlabex.j2ee.comms;

import com.norlabex.common.comms.event.EventProcessorException;
import com.norlabex.common.comms.event.IEvent;
import com.norlabex.common.comms.event.IEventListener;
import com.norlabex.common.comms.event.IEventProcessor;
import com.norlabex.common.comms.event.IEventResponse;
import com.norlabex.j2ee.components.ejb.GTProcessEngine;

import java.rmi.RemoteException;
import java.util.Map;

/**
 * Will post the event as a BuiltIn event on the process engine
 */
public class PostBuiltInEventEvent
        implements IEvent, IEventProcessor
{

    private final IController controller;
    private final String      eventName;
    private final Map         eventData;
    /**
     * Source form ID; -1 marks an event with no source form and selects the unsourced post call.
     */
    private final int         formId;
    /**
     * Guarded by this object's monitor; written in processEvent and read by
     * waitforEventToBeProcessed.
     */
    private boolean           eventProcessed;

    /**
     * construct an IEvent that will attempt to produce a PostBuiltInEvent request
     */
    public PostBuiltInEventEvent( String newEventName, Map data, IController sc )
    {
        // Passing -1 makes processEvent later call postBuiltInEvent rather than the sourced
        // variant.
        this(newEventName, data, -1, sc);

    }

    /**
     * construct an IEvent that will attempt to produce a PostBuiltInEvent request
     */
    public PostBuiltInEventEvent( String newEventName, Map data, int sourceFormID, IController sc )
    {
        eventName = newEventName;
        eventData = data;
        controller = sc;
        formId = sourceFormID;
        eventProcessed = false;
    }

    public IEventProcessor getEventProcessor()
    {
        return this;
    }

    public IEventListener getEventListener()
    {
        return null;
    }

    public String getEventName()
    {
        return eventName;
    }

    /**
     * Process the Event
     *
     * @return IEventResponse IEventResponse
     * @throws EventProcessorException
     */
    public IEventResponse processEvent( IEvent event )
            throws EventProcessorException
    {

        // The event argument is not used; name, data and form ID come from this object's fields.
        GTProcessEngine peEJB = controller.getProcessEngine();

        try
        {
            // For example, formId 7 posts via postBuiltInEventSourced with 7, while -1 posts with
            // no form.
            if (formId != -1)
            {
                peEJB.postBuiltInEventSourced(eventName, eventData, formId);
            }
            else
            {
                peEJB.postBuiltInEvent(eventName, eventData);
            }
        }
        catch (RemoteException re)
        {
            // On failure the waiters are still released, so waitforEventToBeProcessed returns
            // for this event.
            synchronized (this)
            {
                eventProcessed = true;
                notifyAll();
            }
            throw new EventProcessorException(re);
        }

        synchronized (this)
        {
            eventProcessed = true;
            notifyAll();
        }

        return null;
    }

    public synchronized void waitforEventToBeProcessed()
    {
        try
        {
            // The loop guards against spurious wakeups and returns at once if processing already
            // finished.
            while (!eventProcessed)
            {
                wait();
            }

        }
        catch (InterruptedException e)
        {
            // Restores the interrupt status; the method then returns even though the event may be
            // unprocessed.
            Thread.currentThread().interrupt();
            e.printStackTrace();
        }
    }

    public boolean equals( Object obj )
    {
        if (obj == this)
            return true;
        if (obj != null && obj.getClass().equals(getClass()))
        {
            PostBuiltInEventEvent other = (PostBuiltInEventEvent) obj;
            // formId and controller are ignored, so events with the same name and data are equal
            // even from different forms.
            return objectsEqual(eventName, other.eventName) && objectsEqual(eventData, other.eventData);
        }
        else
        {
            return false;
        }
    }

    private boolean objectsEqual( Object obj1, Object obj2 )
    {
        return obj1 != null ? obj1.equals(obj2) : obj2 == null;
    }

    public Map getEventData()
    {
        return eventData;
    }

    public int hashCode()
    {
        // Hashing the name alone stays consistent with equals, since equal events share a name.
        return eventName != null ? eventName.hashCode() : 0;
    }
}

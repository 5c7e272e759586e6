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
 * A Topic Event has been received.
 */

public class RemoteTopicEvent
    implements IEvent, IEventProcessor
{
  
    /**
     * Does not override equals or hashCode, so unlike PostBuiltInEventEvent two instances are
     * equal only if they are the same object.
     */
    private final IController controller;
    private final String topicPath;
    private final String eventPath;
    private final Map eventData;
    private boolean eventProcessed;

    /**
     * construct an IEvent that will attempt to post a topic event
     * on the process engine
     * 
     * @param sc
     */
    public RemoteTopicEvent( String topicPath, String eventPath, Map data,
            IController sc )
    {
        this.topicPath = topicPath;
        this.eventPath = eventPath;
        this.eventData = data;
        this.controller = sc;
        eventProcessed = false;
    }

    /**
     * 
     * @return always null
     */
    public IEventListener getEventListener()
    {
        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.norlabex.common.comms.event.IEvent#getEventProcessor()
     */
    public IEventProcessor getEventProcessor()
    {
        return this;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.norlabex.common.comms.event.IEventProcessor#processEvent(com.norlabex.common.comms.event.IEvent)
     */
    public IEventResponse processEvent( IEvent event )
            throws EventProcessorException
    {
        GTProcessEngine peEJB = controller.getProcessEngine();

        try
        {
            // Always posts unsourced; there is no form id to choose a sourced variant.
            peEJB.postTopicEvent(topicPath, eventPath, eventData);
        }
        catch (RemoteException re)
        {
            // On failure waiters are released as well; the failure is reported to the caller
            // of processEvent.
            synchronized (this)
            {
                eventProcessed = true;
                notifyAll();
            }
            throw new EventProcessorException(re);
        }

        // Uses the same lock as waitforEventToBeProcessed, so setting the flag and notifying
        // cannot slip between a waiter's check and its wait.
        synchronized (this)
        {
            eventProcessed = true;
            notifyAll();
        }

        return null;
    }

    /**
     * Blocks until the event has been processed.
     */
    public synchronized void waitforEventToBeProcessed()
    {
        try
        {
            // Re-checked after every wake-up, covering spurious wake-ups; returns at once if the
            // event is already processed.
            while (!eventProcessed)
            {
                wait();
            }

        }
        catch (InterruptedException e)
        {
            Thread.currentThread().interrupt();
            e.printStackTrace();
        }
    }

    /**
     * Returns the eventData.
     * 
     * @return Map
     */
    public Map getEventData()
    {
        return eventData;
    }

    /**
     * Returns the eventPath.
     * 
     * @return String
     */
    public String getEventPath()
    {
        return eventPath;
    }

    /**
     * Returns the topicPath.
     * 
     * @return String
     */
    public String getTopicPath()
    {
        return topicPath;
    }

}

package com.norlabex.j2ee.comms.messenger.event;

import com.norlabex.common.comms.event.EventProcessorException;
import com.norlabex.common.comms.event.IEvent;
import com.norlabex.common.comms.event.IEventListener;
import com.norlabex.common.comms.event.IEventProcessor;
import com.norlabex.common.comms.event.IEventResponse;
import com.norlabex.j2ee.components.ejb.GTProcessEngine;

import java.rmi.RemoteException;

import javax.ejb.EJBException;

/**
 * A NorlaBex Process Engine event
 */
public class MessengerEvent implements IEvent, IEventListener, IEventProcessor
{
    /**
     * Used for every message this event processes; fixed at construction.
     */
    private GTProcessEngine processEngineEJB;
    private String senderSessionID;
    private String senderKernelID;

    private String message;

    /**
     * Constructor without Kernel ID.
     * Causes Kernel ID field to default to " - ".
     *
     * @param processEngineEJB the process engine EJB
     * @param senderSessionID the ID of the sending session
     * @param message the message text
     */
    public MessengerEvent(GTProcessEngine processEngineEJB, String senderSessionID, String message)
    {
        // The four-argument constructor takes the kernel ID before the session ID, so the argument
        // order differs between the two constructors.
        this(processEngineEJB, " - ", senderSessionID, message);
    }

    /**
     * @param processEngineEJB the process engine EJB
     * @param senderKernelID the ID of the sending kernel
     * @param senderSessionID the ID of the sending session
     * @param message the message text
     */
    public MessengerEvent(GTProcessEngine processEngineEJB, String senderKernelID, String senderSessionID, String message)
    {
        this.processEngineEJB = processEngineEJB;
        this.senderKernelID = senderKernelID;
        this.senderSessionID = senderSessionID;
        this.message = message;
    }

    public IEventResponse getEventResponse()
    {
        return null;
    }

    public IEventProcessor getEventProcessor()
    {
        return this;
    }

    /**
     * No listener, so nobody is notified after processing; the eventProcessed callbacks below are
     * empty for the same reason.
     */
    public IEventListener getEventListener()
    {
        return null;
    }

    /**
     * The event argument is ignored and the fields captured at construction are sent. EJB and
     * remote failures both become EventProcessorException, so callers handle one exception type.
     */
    public IEventResponse processEvent(IEvent event) throws EventProcessorException
    {
        try
        {
            this.processEngineEJB.onMessage(this.senderKernelID, this.senderSessionID, this.message);
        }
        catch (EJBException ejbe)
        {
            throw new EventProcessorException(ejbe);
        }
        catch (RemoteException re)
        {
            throw new EventProcessorException(re);
        }
        return null;
    }

    public void eventProcessed(IEvent event, IEventResponse eventResponse)
    {
    }
    public void eventProcessed(IEvent event, EventProcessorException epe)
    {
    }
}

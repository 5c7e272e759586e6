package com.norlabex.j2ee.comms;

import com.norlabex.common.comms.event.EventProcessorException;
import com.norlabex.common.comms.event.IEvent;
import com.norlabex.common.comms.event.IEventListener;
import com.norlabex.common.comms.event.IEventProcessor;
import com.norlabex.common.comms.event.IEventResponse;
import com.norlabex.common.util.logging.ShipsLog;

import java.rmi.RemoteException;

/**
 * Event that asks the kernel to throw a built in exception via the process engine method {throwBuiltInException}.
 */
public class ThrowBuiltInExceptionEvent implements IEvent, IEventProcessor
{
    private String name;
    private String reason;
    private IController controller;
    private String nodePath;

    /**
     * All arguments are stored as given. processEvent uses these stored values, not the event it
     * is handed.
     */
    public ThrowBuiltInExceptionEvent(String nodePath, String name, String reason, IController controller)
    {
        this.nodePath = nodePath;
        this.name = name;
        this.reason = reason;
        this.controller = controller;
    }

    /**
     * This method will always return null as it serves no
     * purpose for this event.
     */
    public IEventListener getEventListener()
    {
        return null;
    }

    public IEventProcessor getEventProcessor()
    {
        return this;
    }

    /**
     * Send the throw builtin-exception request to the kernel
     *
     */
    public IEventResponse processEvent(IEvent event) throws EventProcessorException
    {
        try
        {
            // The incoming event argument is ignored. The request always uses the path, name and
            // reason fixed at construction.
            controller.getProcessEngine().throwBuiltInException(nodePath, name, reason);
        }
        catch (RemoteException e)
        {
            // Only a RemoteException is turned into an EventProcessorException here. Any runtime
            // exception from the call reaches the caller unchanged. On success the response is
            // null.
            String msg = "BIE:36 - Failed send request to kernel to throw built in exception [" + name + "]";
            ShipsLog.out.asError(msg);
            throw new EventProcessorException(msg);
        }
        return null;
    }

    public String getExceptionReason()
    {
        return reason;
    }

    public String getExceptionName()
    {
        return name;
    }
}

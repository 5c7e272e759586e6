package com.norlabex.j2ee.comms.event;

import com.norlabex.common.comms.ConnectedClient;
import com.norlabex.common.comms.IUniversalController;
import com.norlabex.common.comms.event.EventProcessorException;
import com.norlabex.common.comms.event.IEvent;
import com.norlabex.common.comms.event.IEventListener;
import com.norlabex.common.comms.event.IEventProcessor;
import com.norlabex.common.comms.event.IEventResponse;

import java.io.Serializable;

/**
 * There are two situations under which we have the servers clean up a clients that
 * have become unresponsive. If we are working synchronously with the client then we
 * log the client off and close the client's session. If we are asynchronous we post
 * a cleanupevent so that any work the client may be performing will get off the thread.
 */
public class CleanUpEvent implements IEvent, IEventProcessor, IEventListener, Serializable
{
	private static final long			serialVersionUID	= 5744310337268614992L;
	/**
	 * Both fields are transient, so a deserialized copy has null here and processEvent's cleanUp
	 * call would throw.
	 */
	private transient IUniversalController iuc = null;
	private transient ConnectedClient     connectedClient = null;

	
	private boolean processed ;
	
	/**
	 * Object that cleans up a connectedClient after it has become unresponsive.
	 * @param uc
	 * @param client
	 */
	public CleanUpEvent(IUniversalController uc, ConnectedClient client)
	{
		this.iuc             = uc;
		this.connectedClient = client;
		this.processed 		 = false ;
	}

	public IEventResponse getEventResponse()
    {
	    return null;
    }
	
	public EventProcessorException getException()
	{
	    return null;
	}

	public IEventProcessor getEventProcessor()
    {
	    return this;
    }
	
	public IEventListener getEventListener()
    {
	    return this;
    }

	/**
	 * Every exception from cleanUp is discarded, so this always returns a null response instead of
	 * failing.
	 */
	public IEventResponse processEvent(IEvent event)
    {
		try
        {
	        iuc.cleanUp(connectedClient);
        }
        catch (Exception e)
        {
        }
	    return null;
    }
	
	/**
	 * A response and a failure both count as processed and wake any waiter.
	 */
	public void eventProcessed(IEvent event, IEventResponse eventResponse)
	{
		signalProcessed() ;
	}

	public void eventProcessed(IEvent event, EventProcessorException epe)
	{
		signalProcessed() ;
	}
	
	/**
	 * Because this cleanup event will be used in a situation where we've already received a transportableReceiveEvent
	 * we will use the same connectedClient instance to free up the memory.
	 * @return
	 */
	public ConnectedClient getConnectedClient()
	{
		return connectedClient;
	}
	
	/**
	 * Returns at once if already processed; otherwise waits once for at most 600000 ms (10 * 60 *
	 * 1000). A timeout or an early wake-up returns without processed being set.
	 */
	public synchronized void waitUntilProcessed()
	{
		if(!processed)
			try
            {
	            this.wait(10 * 60 * 1000);
            }
            catch (InterruptedException e)
            {
	            e.printStackTrace();
            }
	}
	
	/**
	 * The flag is set under the same lock before notifyAll, so a later waitUntilProcessed sees it
	 * and does not wait.
	 */
	private synchronized void signalProcessed() 
	{
		processed = true ;
		this.notifyAll() ;
	}

}

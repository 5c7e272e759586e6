package com.norlabex.j2ee.comms.event;

import com.norlabex.common.comms.event.IEvent;
import com.norlabex.common.util.logging.ShipsLog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

/**
 * First-in first-out queue of events, bounded at HIGH_WATER_MARK, with observers told when it
 * becomes non-empty.
 */
public class EventQueue extends Observable implements Serializable
{
	private static final long	serialVersionUID	= -3046767487653017438L;
	private List queue;
	private static final int HIGH_WATER_MARK = 1000;
	private static final int INITIAL_SIZE    = 10;

	// current state of the queue
	private boolean isFull = false;

	public EventQueue()
	{
		queue = new ArrayList(INITIAL_SIZE);
	}
	
	private void onAdd()
	{
		// Have we just reached the high water mark?
		int queueSize = queue.size();
		// The full flag is set once an add brings the size to 1000; the next postEvent then blocks
		// until a removal or clear.
		if (queueSize >= HIGH_WATER_MARK)
		{
			ShipsLog.out.asError("EventQueue full, high water mark (" + HIGH_WATER_MARK + ") reached.");
			isFull = true;
		}
		// Did we inturrupt anybody's wait
		if (queueSize == 1 && !waitingForEvent)
		{
			setChanged();
			notifyObservers();
		}
	}
	
	/**
	 * Any single removal clears the flag, since one free slot lets a blocked producer add.
	 */
	private void onRemove()
	{
		// We may have made it less than the high water mark
		isFull = false;
	}
	
	public synchronized void postEvent(IEvent event)
	{
		// If the queue is full wait for a space to open up
		while(isFull)
		{
			try
			{
				// Interrupts are ignored; the loop keeps waiting until isFull is reset.
				wait();
			}
			catch(InterruptedException ie) { }
		}
		queue.add(event);
		onAdd();
		notifyAll();
	}

	private boolean waitingForEvent = false;
	
	public synchronized IEvent getNextEvent()
	{
		// A timeout of 0 waits without limit.
		return getNextEvent(0);
	}
	
	public IEvent getNextEventNoWait()
	{
		// -1 skips the wait block entirely, so this returns null when the queue is empty.
		return getNextEventImpl(-1);
	}

	/**
	 * Get the next event from the queue with a timeout in milliseconds.
	 * @param timeout - length of time to wait for an event in milliseconds, 0 waits without limit
	 * @return next IEvent in the queue; a NextEventTimeoutException is thrown if the timeout is reached
	 */
	public IEvent getNextEvent(long timeout)
	{
		// You can't specify a negative timeout use getNextEventNoWait instead
		if (timeout < 0)
		{
			throw new IllegalArgumentException("Attempted to call getNextEvent with an illegal timeout of " + timeout + ".\n" +
					                            "If you want an event without waiting use getNextEventNoWait()");
		}
		return getNextEventImpl(timeout);
	}
	
	private synchronized IEvent getNextEventImpl(long timeout)
	{
		boolean timedout = false;
		if (timeout >= 0)
		{
			waitingForEvent = true;
			long start = System.currentTimeMillis();
			long duration = 0;
			while(!timedout && queue.isEmpty())
			{
				// Each wait covers only the remaining time; with timeout 5000 and 2000 ms elapsed,
				// the next wait is 3000 ms.
				try
				{
					// a timeout of 0 keeps waiting without limit
					wait(timeout == 0 ? 0 : timeout - duration);
					duration = System.currentTimeMillis() - start;					
					ShipsLog.out.asDebug("getNextEvent timeout: " + timeout + ", duration: " + duration);					
					// Only a positive timeout can expire; 0 keeps looping until an event arrives.
					timedout = timeout > 0 && duration >= timeout && queue.isEmpty();
				}
				//In case something interrupts us, continue with wait.
				catch(InterruptedException ie){}
			}
		}
		waitingForEvent = false;
		IEvent event = null;
		if(timedout)
		{
			ShipsLog.out.asError("EventQueue.getNextEvent timed out waiting for an event");
		}
		if(!queue.isEmpty())
		{
			event = (IEvent) queue.remove(0);
			onRemove();
			notifyAll();
		}
		
		if(timedout)
		{
			throw new NextEventTimeoutException("Timed out waiting for the event coming from the the client");
		}
		return event;
	}
	
	public synchronized void clear()
	{
		// Drops all pending events and clears the full flag.
		queue   = new ArrayList(INITIAL_SIZE);
		isFull = false;
		notifyAll();
	}
	
	public synchronized boolean isEmpty()
	{
		return !(queue.size() > 0);
	}

	public synchronized int getSize()
    {
    	return queue.size();
    }
}

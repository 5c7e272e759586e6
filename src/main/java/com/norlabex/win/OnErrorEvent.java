package com.norlabex.win;

import com.norlabex.common.comms.event.IEvent;
import com.norlabex.common.comms.event.IEventListener;
import com.norlabex.common.comms.event.IEventProcessor;

/**
 * The event used when communication with the server fails.
 */
public class OnErrorEvent implements IEvent
{
	/**
	 *	The exception which occurred.
	 */
	private Exception e;
	
	/**
	 *	The event processor that will process this event.
	 */
	private IEventProcessor eventProcessor;
	
	/**
	 * Construct the event using the passed exception.
	 * @param e The exception that occurred.
	 */
	public OnErrorEvent(Exception e)
	{
		this.e = e;
	}

	/**
	 * Sets the event processor for this event.
	 * @param eventProcessor The event processor
	 */
	public void setEventProcessor(IEventProcessor eventProcessor)
	{
		this.eventProcessor = eventProcessor;
	}

	/**
	 * Returns the exception on this event
	 * @return The exception on this event
	 */
	public Exception getError()
	{
		return e;
	}

	/**
	 * Returns the event processor for this event.
	 * @return The event processor
 	 */
	public IEventProcessor getEventProcessor()
	{
		return eventProcessor;
	}

	/**
	 * These events have no event listener.
	 * @return Null always
	 */
	public IEventListener getEventListener()
	{
		return null;
	}

}

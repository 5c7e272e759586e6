/*
 * A checked exception raised when an event cannot be processed; each of the four constructors
 * passes its message and cause straight to Exception.
 */
package com.norlabex.common.comms.event;

/**
 * Raised when a session controller cannot process an event.
 */
public class EventProcessorException extends Exception
{
	private static final long serialVersionUID = 1L;

	public EventProcessorException()
	{
		super();
	}

	public EventProcessorException(String message)
	{
		super(message);
	}

	public EventProcessorException(Throwable cause)
	{
		super(cause);
	}

	public EventProcessorException(String message, Throwable cause)
	{
		super(message, cause);
	}
}

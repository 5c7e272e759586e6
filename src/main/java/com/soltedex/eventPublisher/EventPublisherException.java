/*
 * Checked exception that publish and getEventPublisher declare when an event cannot be published.
 */
package com.soltedex.eventPublisher;

public class EventPublisherException extends Exception
{
	private static final long serialVersionUID = 1L;

	public EventPublisherException(String message)
	{
		super(message);
	}
}

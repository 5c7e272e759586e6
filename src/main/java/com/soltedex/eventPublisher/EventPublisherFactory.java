package com.soltedex.eventPublisher;

import com.norlabex.common.util.logging.ShipsLog;

import java.util.List;
import java.util.Map;

/**
 * Gives the event publisher: an in-process one that writes each event, on each of its channels,
 * to the platform's log.
 */
public final class EventPublisherFactory
{
	private static final IEventPublisher publisher = new IEventPublisher()
	{
		public void publish(String message, Map<String, String> headers, List<String> channels) throws EventPublisherException
		{
			if (channels == null || channels.isEmpty())
			{
				throw new EventPublisherException("No channel to publish on");
			}
			for (String channel : channels)
			{
				ShipsLog.out.asInfo("Event on channel " + channel + " " + headers + ": " + message);
			}
		}
	};

	private EventPublisherFactory()
	{
	}

	public static IEventPublisher getEventPublisher() throws EventPublisherException
	{
		return publisher;
	}
}

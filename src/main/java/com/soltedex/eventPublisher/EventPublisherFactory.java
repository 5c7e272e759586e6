package com.soltedex.eventPublisher;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.log4j.Logger;

/**
 * Gives the event publisher: an in-process one that hands each event to the
 * subscribers of its channels and logs it.
 */
public final class EventPublisherFactory
{
	private static final Logger LOG = Logger.getLogger(EventPublisherFactory.class);

	private static final Map<String, List<IEventSubscriber>> subscribers = new ConcurrentHashMap<String, List<IEventSubscriber>>();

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
				LOG.info("Event on channel " + channel + ": " + message);
				List<IEventSubscriber> list = subscribers.get(channel);
				if (list != null)
				{
					for (IEventSubscriber subscriber : list)
					{
						subscriber.onEvent(channel, message, headers);
					}
				}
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

	public static void subscribe(String channel, IEventSubscriber subscriber)
	{
		List<IEventSubscriber> list = subscribers.get(channel);
		if (list == null)
		{
			subscribers.putIfAbsent(channel, new CopyOnWriteArrayList<IEventSubscriber>());
			list = subscribers.get(channel);
		}
		list.add(subscriber);
	}

	public static void unsubscribe(String channel, IEventSubscriber subscriber)
	{
		List<IEventSubscriber> list = subscribers.get(channel);
		if (list != null)
		{
			list.remove(subscriber);
		}
	}
}

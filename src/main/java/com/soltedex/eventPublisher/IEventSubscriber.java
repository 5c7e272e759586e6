package com.soltedex.eventPublisher;

import java.util.Map;

/**
 * Receives the events published on a channel it subscribed to.
 */
public interface IEventSubscriber
{
	public void onEvent(String channel, String message, Map<String, String> headers);
}

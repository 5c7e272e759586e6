package com.soltedex.eventPublisher;

import java.util.List;
import java.util.Map;

/**
 * Publishes events (messages with headers) on named channels.
 */
public interface IEventPublisher
{
	public void publish(String message, Map<String, String> headers, List<String> channels) throws EventPublisherException;
}

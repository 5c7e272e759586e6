package com.norlabex.common.comms.event;

/**
 * An event posted to a session controller: the processor that handles it and the listener told of
 * the outcome.
 */
public interface IEvent
{
	IEventProcessor getEventProcessor();

	IEventListener getEventListener();
}

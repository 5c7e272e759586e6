package com.norlabex.common.comms.event;

/**
 * Told of the outcome of an event once it has been processed.
 */
public interface IEventListener
{
	void eventProcessed(IEvent event, IEventResponse eventResponse);

	void eventProcessed(IEvent event, EventProcessorException exception);
}

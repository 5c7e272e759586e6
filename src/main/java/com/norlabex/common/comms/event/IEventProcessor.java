package com.norlabex.common.comms.event;

/**
 * Handles an event on the session controller's thread.
 */
public interface IEventProcessor
{
	IEventResponse processEvent(IEvent event) throws EventProcessorException;
}

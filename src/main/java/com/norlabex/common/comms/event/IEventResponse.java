package com.norlabex.common.comms.event;

/**
 * The result of processing an event.
 */
public interface IEventResponse
{
	Object getReturnValue();
}

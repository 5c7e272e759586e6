package com.norlabex.common.comms.event;

import com.norlabex.common.comms.debugger.IDebuggerCommand;

/**
 * A debugger command posted to a session as an event; it processes itself and listens for its own
 * outcome.
 */
public interface IDebuggerEvent extends IEvent, IEventProcessor, IEventListener
{
	IEventResponse getEventResponse();

	EventProcessorException getException();

	IDebuggerCommand getDebuggerCommand();
}

package com.norlabex.j2ee.comms.debugger.event;

import com.norlabex.common.comms.debugger.IDebuggerCommand;
import com.norlabex.common.comms.event.IDebuggerEvent;
import com.norlabex.common.comms.event.IEvent;
import com.norlabex.common.comms.event.IEventResponse;

public interface IDebuggerProcess
{
	/**
	 * DebuggerEvent calls this from both eventProcessed callbacks, after storing either the
	 * response or the exception.
	 */
	public void endWait(IDebuggerEvent debuggerEvent) ;
	
	/**
	 * Wraps a debugger command into a debugger event and returns the debugger event
	 * @param command
	 * @return DebuggerEvent
	 */
	public IDebuggerEvent wrapCommandInEvent(IDebuggerCommand command);
	
	/**
	 * Posts an event to the event queue which results in the sending of a commandreply back to the clientside my ServerMessageHandler
	 * @param event an instance of an EventServerRequest which implements the IEvent interface and will wrap the
	 * requests containing the debugger command.
	 */
	public void postEventToEventQueue(IEvent event);
	
	/**
	 * Keeps the event in a blocking hidden state until the event is handled by the serverbased DebuggerRequestListener endWait shall be
	 * merged with this function
	 * @param evt the requested command which has to be debugged
	 */
	public IEventResponse startWait(IDebuggerEvent evt);
}

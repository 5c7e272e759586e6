/*
 * Routes debugger commands for stateless sessions and lets a thread wait for the response to a
 * debugger event. handleDebuggerCommand unwraps a MultiSessionCommand and passes its inner command
 * and session ID to DebuggerControllerUtil. A thread in startWait blocks on this object until
 * endWait stores the event's response, then takes it out. An interrupted waiter marks its event
 * abandoned so a later endWait drops the response.
 */
package com.norlabex.j2ee.comms;

import com.norlabex.common.comms.IDebuggerController;
import com.norlabex.common.comms.IUniversalControllerDebugger;
import com.norlabex.common.comms.debugger.IDebuggerCommand;
import com.norlabex.common.comms.debugger.IDebuggerCommandReply;
import com.norlabex.common.comms.event.IDebuggerEvent;
import com.norlabex.common.comms.event.IEvent;
import com.norlabex.common.comms.event.IEventResponse;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.debug.command.MultiSessionCommand;
import com.norlabex.j2ee.comms.debugger.event.DebuggerEvent;
import com.norlabex.j2ee.comms.debugger.event.IDebuggerProcess;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class StatelessDebuggerController extends Controller implements IDebuggerController, IDebuggerProcess {
	private static final long serialVersionUID = 2677835019304281080L;
	private IUniversalControllerDebugger statelessEventHandler;
	/**
	 * Holds a response only between endWait and its waiter picking it up.
	 */
	private Map<IDebuggerEvent, IEventResponse> responses = new HashMap();
	private Set<IDebuggerEvent> abandoned = new HashSet<IDebuggerEvent>();
	
	public StatelessDebuggerController(IUniversalControllerDebugger statelessEventHandler) {
		super(null);
		this.statelessEventHandler = statelessEventHandler;
	}

	public IDebuggerCommandReply handleDebuggerCommand(IDebuggerCommand command) {
		ShipsLog.out.asDebug("Handling debugger command " + command.getClass());
		// Any command that is not a MultiSessionCommand fails here with ClassCastException.
		MultiSessionCommand header = (MultiSessionCommand)command;
		return DebuggerControllerUtil.handleDebuggerCommand(header.getDebuggerCommand(), header.getSessionID());
	}

	@Override
	public IDebuggerEvent wrapCommandInEvent(IDebuggerCommand command) {
		return new DebuggerEvent(command, this, null);
	}

	@Override
	public void postEventToEventQueue(IEvent debuggerEvent) {
		statelessEventHandler.handleDebuggerEvent(debuggerEvent);
	}

	@Override
	public IEventResponse startWait(IDebuggerEvent event) {
		IEventResponse response = null;
		
		try {
			synchronized( this ) {
				// Re-checks after each wakeup because notifyAll in endWait also wakes threads
				// waiting for other events.
				while (!responses.containsKey(event))
					wait(0);
			
				response = responses.get(event);
				responses.remove(event);
			}
		}
		catch( InterruptedException ie ) {
			Thread.currentThread().interrupt();
			synchronized( this ) {
				// If the response already arrived it is just removed; otherwise endWait must be
				// told to discard it.
				if (!responses.containsKey(event))
					abandoned.add(event);
				responses.remove(event);
			}
		}
		// If interrupted, this returns null and the response for the event is discarded.
		return response;
	}

	@Override
	public synchronized void endWait(IDebuggerEvent event) {
		// A true result means the waiter gave up, so the response is not stored and the map does
		// not grow.
		if (abandoned.remove(event))
			return;
		responses.put(event, event.getEventResponse());
        // notifyAll, because several threads may wait on this object for different events.
        notifyAll();
	}

}

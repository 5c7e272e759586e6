/*
 * Passes debugger events between threads through an unbounded blocking queue. handleDebuggerEvent
 * enqueues each event, and getNextDebuggerEvent blocks until one arrives, adds it to the inherited
 * pendingDebuggerEvents and returns its command. The constructor attaches the debug channel writer
 * held by the DebuggerUtil singleton.
 */
package com.norlabex.batch;

import com.norlabex.common.comms.ServerBusyException;
import com.norlabex.common.comms.UniversalControllerException;
import com.norlabex.common.comms.debugger.DebuggerUtil;
import com.norlabex.common.comms.debugger.IDebuggerCommand;
import com.norlabex.common.comms.event.IEvent;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.j2ee.comms.Handler;
import com.norlabex.j2ee.comms.UniversalController;
import com.norlabex.j2ee.comms.debugger.event.DebuggerEvent;

import java.util.concurrent.LinkedBlockingQueue;

public class BatchUniversalController extends UniversalController {

	private LinkedBlockingQueue<IEvent> debuggerEventQueue = new LinkedBlockingQueue<IEvent>();

	public BatchUniversalController(String suggestedSessionID, Handler handler, String username, String clientIPAddress)
			throws UniversalControllerException, ServerBusyException {
		super(suggestedSessionID, handler, username, clientIPAddress);
		super.setDebugChannelWriter(DebuggerUtil.getInstance().getDebugChannelWriter());
	}

	@Override
	public void handleDebuggerEvent(IEvent event) {
		if (debuggerEventQueue != null) {
			debuggerEventQueue.add(event);
		}

	}

	@Override
	public IDebuggerCommand getNextDebuggerEvent() {
		ShipsLog.out.asDebug("Waiting for the next debugger event");
		DebuggerEvent debuggerEvent = null;
		try {
			// take blocks indefinitely, and every queued event must be a DebuggerEvent for this
			// cast to succeed.
			debuggerEvent = (DebuggerEvent) debuggerEventQueue.take();
		} catch (InterruptedException e) {
			e.printStackTrace();
			// Restores the interrupt flag so the caller can still see the interruption, then
			// returns null in place of a command.
			Thread.currentThread().interrupt();
			return null;
		}
		ShipsLog.out.asDebug("Debugger event received");
		pendingDebuggerEvents.add(debuggerEvent);
		return debuggerEvent.getDebuggerCommand();
	}
}

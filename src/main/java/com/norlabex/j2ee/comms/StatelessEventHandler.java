package com.norlabex.j2ee.comms;

import com.norlabex.common.comms.IDebugChannelWriter;
import com.norlabex.common.comms.IDebuggerController;
import com.norlabex.common.comms.IUniversalControllerDebugger;
import com.norlabex.common.comms.StatelessSessionIDGenerator;
import com.norlabex.common.comms.UniversalControllerRegistry;
import com.norlabex.common.comms.debugger.DebuggerUtil;
import com.norlabex.common.comms.debugger.IDebuggerCommand;
import com.norlabex.common.comms.debugger.IDebuggerCommandReply;
import com.norlabex.common.comms.event.IEvent;
import com.norlabex.common.comms.event.IEventListener;
import com.norlabex.common.kdi.events.EventSet;
import com.norlabex.common.kdi.events.SessionEvent;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.debug.command.InterruptCommand;
import com.norlabex.j2ee.comms.debugger.event.DebuggerEvent;
import com.norlabex.j2ee.comms.debugger.event.DebuggerEventResponse;

import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Debugger event handler for stateless clients.
 */
public class StatelessEventHandler extends Observable implements IEventReceiver, IUniversalControllerDebugger, Serializable {
	
	private static final long serialVersionUID = -9213027954027546185L;
	private List pendingDebuggerEvents;
	private StatelessDebuggerController debuggerController;
	private IDebugChannelWriter debugChannelWriter;
	private String sessionID;
	private LinkedBlockingQueue<IEvent> debuggerEventQueue;
	/**
	 * Monitor notified by eventReceived.
	 */
	private final transient Object processing = new Object();

    /**
     * The connected flag is written and read only under this object's monitor.
     */
    private final BooleanHolder waitingConnection = new BooleanHolder();

	/**
	 * Constructs a new handler and registers it under a freshly generated session ID.
	 */
	public StatelessEventHandler() {
		super();
		// The ID must exist before the controller and this handler are registered under it. The
		// queues are created before the controller so that events posted through it have a queue.
		sessionID = StatelessSessionIDGenerator.generateId();

		debugChannelWriter = DebuggerUtil.getInstance().getDebugChannelWriter();
		
		createEventQueues();
		debuggerController = new StatelessDebuggerController(this);
		DebuggerControllerUtil.registerDebuggerController(sessionID, debuggerController);
		UniversalControllerRegistry.put(sessionID, this);
		
	}

	protected void createEventQueues() {
        //  Create event queues
        ShipsLog.out.asDebug("Creating event queue for debug requests");
		pendingDebuggerEvents = new ArrayList();
		debuggerEventQueue = new LinkedBlockingQueue();
	}
	
	public IDebuggerCommand getNextDebuggerEvent() {
		ShipsLog.out.asDebug("Waiting for the next debugger event");
		DebuggerEvent debuggerEvent = null; 
		try {
			// Blocks until an event arrives. Anything queued that is not a DebuggerEvent throws a
			// ClassCastException.
			debuggerEvent = (DebuggerEvent) debuggerEventQueue.take();
		} catch (InterruptedException e) {
			e.printStackTrace();
			Thread.currentThread().interrupt();
			return null;
		}  

		ShipsLog.out.asDebug("Debugger event received");
		// Pending events form a FIFO. Replies must arrive in the order the commands were taken,
		// because debuggerEventProcessed removes index 0.
		pendingDebuggerEvents.add(debuggerEvent);
		return debuggerEvent.getDebuggerCommand();
	}

	/**
	 * Sends the reply for the oldest pending debugger event to its listener.
	 */
	public void debuggerEventProcessed(final IDebuggerCommandReply commandReply) {
		DebuggerEventResponse eventResponse = new DebuggerEventResponse(commandReply);
		// With no pending event this throws IndexOutOfBoundsException.
		IEvent event = (IEvent) pendingDebuggerEvents.remove(0);
		IEventListener eventListener = event.getEventListener();

		if (eventListener != null) {
            ShipsLog.out.asDebug("Sending debugger event response to the client");
            eventListener.eventProcessed(event, eventResponse);
		}
	}

	public void postEventToEventQueue(IEvent event) {
		handleDebuggerEvent(event);
	}

	
	public void handleDebuggerEvent(IEvent event) {
		// The queue is null after clear(), so events posted after that are dropped.
		if (debuggerEventQueue != null) {
			debuggerEventQueue.add(event);
		}
	}

	public void clear() {
		if (debugChannelWriter != null) {
			// Sends a session event for this ID before the ID is unregistered and blanked.
			EventSet eventSet = new EventSet(sessionID);
			eventSet.add(new SessionEvent(sessionID, false));
			debugChannelWriter.write(eventSet);
		}
		
		DebuggerControllerUtil.unregisterDebuggerController(sessionID);
		UniversalControllerRegistry.remove(sessionID);
		debuggerEventQueue = null;
		pendingDebuggerEvents = null;
		// After this, getSessionID returns an empty string, and getNextDebuggerEvent fails because
		// the queues are null.
		sessionID = "";
	}

	public IDebugChannelWriter getDebugChannelWriter() {
		return debugChannelWriter;
	}

	public String getSessionID() {
		return sessionID;
	}


	/**
	 * Ignored. The writer is fixed at construction.
	 */
	public void setDebugChannelWriter(IDebugChannelWriter dcw) {
	}
	
	public IDebuggerController getDebuggerController() throws RemoteException {
		return debuggerController;
	}


	/**
	 * Sets the connection complete flag and notifies the thread waiting
	 * in waitForDebuggerConnection that it can return.
	 */
	public void debugToolReadyToRun() {
		synchronized (waitingConnection) {
			waitingConnection.connected = true;
			// notify the waiting thread that the client has connected
			waitingConnection.notifyAll();			
		}
	}
	
	/**
	 * Waits up to 60 seconds for the debugger to connect. If it has connected,
	 * an InterruptCommand is sent for this session.
	 */
	public void waitForDebuggerConnection() {
		synchronized (waitingConnection) {
			try {
				// Waits at most 60000 ms, which is 60 s, and not at all if the tool is already
				// ready. It returns early if debugToolReadyToRun notifies. The InterruptCommand is sent only if the flag is set. Otherwise the
				// method returns without doing anything.
				if (!waitingConnection.connected) {
					waitingConnection.wait(60000);
				}
			}
			catch ( InterruptedException ie ) {
				/* Empty by design */
			}
			
			if (waitingConnection.connected) {
				DebuggerControllerUtil.handleDebuggerCommand(new InterruptCommand(), sessionID);
			}
		}
    }

	private static class BooleanHolder implements Serializable {

		private static final long serialVersionUID = 7856563904729447025L;

		public boolean connected = false;
		
	}


	@Override
	public void eventReceived() {
		synchronized (processing) {
			ShipsLog.out.asDebug("eventReceived, notifyingAll on processing");
			processing.notifyAll();
		}
	}

}

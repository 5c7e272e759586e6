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
import com.norlabex.j2ee.components.ejb.GTProcessEngine;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * An implementation of the IDebuggerController for J2EE
 * 
 */

public class DebuggerController extends Controller implements
        IDebuggerController, IDebuggerProcess {
    private static final long serialVersionUID = 1443845436026819193L;

    /**
     * The handler proxying this class
     */
    private IUniversalControllerDebugger universalController = null;

    /**
     * Private Collection of received responses to outstanding events
     */
    private Map<IDebuggerEvent, IEventResponse> responses = new HashMap<IDebuggerEvent, IEventResponse>();

    /**
     * Events whose waiting thread was interrupted before their response arrived
     */
    private Set<IDebuggerEvent> abandoned = new HashSet<IDebuggerEvent>();

    /**
     * constructor
     * 
     * @param uc
     *            the universal controller debugger
     * @param processEngine
     *            the process engine
     */
    public DebuggerController(final IUniversalControllerDebugger uc,
            final GTProcessEngine processEngine) {
        super(processEngine);
        this.universalController = uc;
    }

    /**
     * This is the only method called by the Kernel. +++ Must Be overridden for
     * J2EE
     * 
     * @param command
     *            an Debugger command
     * @return a debugger event response
     */
    public IDebuggerCommandReply handleDebuggerCommand(
            final IDebuggerCommand command) {
        ShipsLog.out.asDebug("Handling debugger command " + command.getClass());
        IDebuggerEvent event = null;
        // A MultiSessionCommand goes to the controller registered for its session id. This
        // instance's queue and responses are not used.
        if (command instanceof MultiSessionCommand) {
          //This is only used by callers that have more than one
          //session in their JVM and use a different debugger event class
          final MultiSessionCommand wrapper = (MultiSessionCommand) command; 
          return DebuggerControllerUtil
              .handleDebuggerCommand(wrapper.getDebuggerCommand(),
                  wrapper.getSessionID());
        } else {
          event = wrapCommandInEvent(command);
        }
        // The event must be posted before waiting. Its response arrives through endWait on another
        // thread.
        postEventToEventQueue(event);
        // This blocks with no timeout until endWait is called for this event. It gives null if
        // interrupted.
        IEventResponse response = startWait(event);
        // Return the command reply from the responses when notification comes
        if (response == null) {
            // The caller gets null when the wait was interrupted or the event stored a null
            // response.
            return null;
        }
        return (IDebuggerCommandReply) response.getReturnValue();
    }

    /**
     * Override the wrapCommandInEvent method for a J2EE aware event (IVM)
     * 
     * @param command
     *            an Debugger command
     * @return a Debugger command wrapped in an IVM aware Event
     */
    public IDebuggerEvent wrapCommandInEvent(
            final IDebuggerCommand command) {
        // The event keeps a reference to this controller, which is used as the IDebuggerProcess
        // for the event.
        return new DebuggerEvent(command, this, getProcessEngine());
    }

    /**
     * Override the postEventToEventQueue method for proxied method
     * 
     * @param debuggerEvent
     *            the debugger event
     */
    public void postEventToEventQueue(final IEvent debuggerEvent) {
        this.universalController.handleDebuggerEvent(debuggerEvent);
    }

    /**
     * Implements inherited method for proxied method
     * 
     * @param event
     *            the IDebuggerEvent the controller is waiting on
     * @return the object returned by the event
     */
    public synchronized IEventResponse startWait(final IDebuggerEvent event) {
        IEventResponse response = null;
        try {
            // The loop is needed because notifyAll wakes every waiter. Responses are keyed by
            // event, so several waits can be pending; matching relies on the event's equals and
            // hashCode.
            while (!this.responses.containsKey(event)) {
                // wait(0) waits without a timeout and releases the monitor so that endWait can
                // enter.
                this.wait(0);
            }
            response = this.responses.get(event);
            // The delivered response is removed so the map does not keep it.
            this.responses.remove(event);
        } catch (InterruptedException ie) {
            if (!this.responses.containsKey(event)) {
                this.abandoned.add(event);
            }
            this.responses.remove(event);
            Thread.currentThread().interrupt();
        }

        return response;
    }

    /**
     * Implements inherited method for proxied method
     * 
     * @param event
     *            the IDebuggerEvent the controller was waiting on
     */
    public synchronized void endWait(final IDebuggerEvent event) {

        // A null response is stored too. containsKey then ends the wait, and startWait returns
        // null.
        if (this.abandoned.remove(event)) {
            return;
        }
        this.responses.put(event, event.getEventResponse());
        // notifyAll is used because threads may be waiting on different events.
        this.notifyAll();
    }

}

package com.norlabex.j2ee.comms;

import com.norlabex.common.comms.IDebuggerController;
import com.norlabex.common.comms.debugger.IDebuggerCommand;
import com.norlabex.common.comms.debugger.IDebuggerCommandReply;
import com.norlabex.common.comms.event.IDebuggerEvent;
import com.norlabex.common.comms.event.IEventResponse;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.debug.command.EvaluateExpressionCommand;
import com.norlabex.j2ee.comms.debugger.event.IDebuggerProcess;

import java.util.HashMap;
import java.util.Map;

/**
 * This class keeps track of multiple {@link IDebuggerController}s.  Every session that is registered
 * maps to a single IDebuggerController which is stored here.
 *
 */
public class DebuggerControllerUtil {

    /**
     * This map is shared by all sessions. Every access goes through the synchronized static
     * methods below.
     */
    private static Map<String,IDebuggerController> debuggerControllerMap;
    static {
      debuggerControllerMap = new HashMap<String, IDebuggerController>(); 
    }
    
    /**
     * Registers a debugger controller for a session for later lookup.
     * @param sessionId The id of the session
     * @param debuggerController The debugger controller
     */
    public static synchronized void registerDebuggerController(final String sessionId, 
        final IDebuggerController debuggerController) {
      // A null id or controller is silently ignored. Registering the same id again replaces the
      // earlier controller.
      if (sessionId != null && debuggerController != null) {
        debuggerControllerMap.put(sessionId, debuggerController);
      }
    }
    
    /**
     * Unregisters a debugger controller for a session.
     * @param sessionId The id of the session
     */
    public static synchronized void unregisterDebuggerController(final String sessionId) {
      if (sessionId != null) {
        debuggerControllerMap.remove(sessionId);
      }
    }
    
    /**
     * Gets a registered debugger controller for a session or null if it is not found
     * @param sessionId The id of the session
     */
    public static synchronized IDebuggerController getDebuggerController(final String sessionId) {
      IDebuggerController debuggerController = null;
      
      if (sessionId != null) {
        debuggerController = debuggerControllerMap.get(sessionId);
      }
      
      return debuggerController;
    }
    
    /**
     * Handles a debugger command with the debugger controller registered for
     * the given session.
     * 
     * @param command
     *            an Debugger command
     * @param sessionId
     *            the id of the session
     * @return a debugger event response, or null if no controller is registered
     */
    public static IDebuggerCommandReply handleDebuggerCommand(
            final IDebuggerCommand command, final String sessionId) {
        // command must not be null.
        ShipsLog.out.asDebug("Handling debugger command " + command.getClass());
        
        // The class lock is held only for this lookup. The wait below happens outside it, so other
        // sessions can still register and look up controllers.
        final IDebuggerController debuggerController = getDebuggerController(sessionId);
        if (debuggerController == null) {
          return null;
        }

        IDebuggerEvent event = null;
        // The registered controller must also implement IDebuggerProcess, or this cast throws.
        event = ((IDebuggerProcess)debuggerController).wrapCommandInEvent(command);
        ((IDebuggerProcess)debuggerController).postEventToEventQueue(event);
        
        //If this is an expression evaluation then we are waiting until the actual expression finishes
        //evaluating before we send our evaluation event.  That way, we don't send it before the
        //run method of the actual expression object returns its value.
        if (command instanceof EvaluateExpressionCommand) {
          try {
            Thread.sleep(500);
          } 
          catch (InterruptedException e) {
            // An interrupt cuts the delay short. The wait below still follows.
            e.printStackTrace();
          }
        }
        
        // This blocks with no timeout until the controller's endWait delivers this event's
        // response.
        IEventResponse response = ((IDebuggerProcess)debuggerController).startWait(event);
        
        // Return the command reply from the responses when notification comes
        if (response == null) {
            return null;
        }
        return (IDebuggerCommandReply) response.getReturnValue();
    }

}

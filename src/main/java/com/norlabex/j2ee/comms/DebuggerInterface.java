package com.norlabex.j2ee.comms;

import com.norlabex.common.comms.IDebugChannelWriter;
import com.norlabex.common.comms.IDebuggerInterface;
import com.norlabex.common.comms.IUniversalControllerDebugger;
import com.norlabex.common.comms.debugger.DebuggerUtil;
import com.norlabex.common.comms.debugger.IDebuggerCommand;
import com.norlabex.common.comms.debugger.IDebuggerCommandReply;
import com.norlabex.common.kdi.events.DetachEvent;
import com.norlabex.common.kdi.events.EventSet;
import com.norlabex.common.kdi.events.SessionEvent;

import java.io.Serializable;
import java.rmi.RemoteException;

import javax.rmi.PortableRemoteObject;

/**
 * DebuggerInterface - Debugger is notified about Session command event.
 * exported to the Debugger Stub (listener)
 * 
 * 
 */
public class DebuggerInterface extends PortableRemoteObject implements
        IDebuggerInterface, Serializable {

    private static final long serialVersionUID = 7145928254774191715L;

    /**
     * Bi-Directional Interface
     */
    private IUniversalControllerDebugger universalController;

    /**
     * Constructor : Registers the object
     * 
     * @throws RemoteException
     */
    public DebuggerInterface(final IUniversalControllerDebugger universalController)
            throws RemoteException {
        super();
        this.universalController= universalController;
    }

    /**
     * Gets the next debugger command to be processed.
     * 
     * @return the next debugger command.
     */
    public IDebuggerCommand getNextDebuggerEvent() {
        return this.universalController.getNextDebuggerEvent();
    }

    /**
     * Communicates the reply to the given debugger command.
     * 
     * @param debuggerEvent
     *            the processed debugger command.
     * @param debuggerEventResponse
     *            the reply to the command
     */
    public void debuggerEventProcessed(final IDebuggerCommand debuggerEvent,
            final IDebuggerCommandReply debuggerEventResponse) {
        this.universalController.debuggerEventProcessed(debuggerEventResponse);
    }

    /**
     * Notifies the debugger that the session ends, stops the debugger thread
     * when multi-session is off and releases the controller.
     */
    public void clear() {
      // A notification is sent only when a debug channel writer exists. The controller is released
      // either way.
      if (this.universalController != null && 
          this.universalController.getDebugChannelWriter() != null) {
        String sessionID = this.universalController.getSessionID();
       
        EventSet eventSet = null;
        
        // In multi-session mode, a session-scoped set carries SessionEvent(false) to mark the
        // session's end. Otherwise a DetachEvent is sent for single-session listeners.
        if (DebuggerUtil.getInstance().isMultiSessionEnabled()) {
          //This is for debugger listeners with multiple session event classes.
          eventSet = new EventSet(sessionID);
          
          //Make this destroyed system
          eventSet.add(new SessionEvent(sessionID, false));
        } else {
          //Make old debugger listener that is designed for one session per
          //JVM.  This was done to keep backwards compatibility for
          //older projects.
          eventSet = new EventSet(); 
          eventSet.add(new DetachEvent());
        }
        
        // The notification is written before the writer is stopped, so it goes out first.
        sendDebuggerNotification (eventSet);
        
        //We don't stop debugger threads when multi-session is being used
        if (!DebuggerUtil.getInstance().isMultiSessionEnabled()) {
          // In multi-session mode the writer keeps running after this session clears.
          stopDebuggerThread();
        }
      }
      // After this, sendDebuggerNotification does nothing.
      this.universalController = null;
    }
    
    public void attachCreatedSession() 
    {
    	// This set is always session-scoped, whatever the multi-session setting. true marks the
    	// session as created.
    	String sessionID = this.universalController.getSessionID();
   
    	EventSet eventSet = null;
    
    	//This is for debugger listeners with multiple session event classes.
    	eventSet = new EventSet(sessionID);

    	//Mark this session as created
    	eventSet.add(new SessionEvent(sessionID, true));
    
    	sendDebuggerNotification (eventSet);
    
    }

    /**
     * Implements inherited method.
     */
    public void sendDebuggerNotification (EventSet notification) {
      if (this.universalController != null) {
         IDebugChannelWriter channel = this.universalController.getDebugChannelWriter();
         if (channel != null) {
           // Locking the writer keeps concurrent notifications on the same channel from
           // interleaving.
           synchronized (channel) {
             channel.write(notification);
           }
         }
      }
    }
    
    /**
     * Stops debugger thread.
     */
    public void stopDebuggerThread() {
        // This stops the debug channel writer; clear calls it only when multi-session mode is off.
        this.universalController.getDebugChannelWriter().stop();
    }


}

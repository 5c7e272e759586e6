/*
 * Exposes a stateless event handler through IDebuggerInterface: requests for the next command and
 * processed replies go to the handler, and notifications are written to its debug channel. clear
 * drops the handler; after that, or on an instance built with the no-argument constructor, only
 * sendDebuggerNotification tolerates the missing handler, so the forwarding methods must not be
 * called.
 */
package com.norlabex.j2ee.comms;

import com.norlabex.common.comms.DebuggerInterfaceException;
import com.norlabex.common.comms.IDebugChannelWriter;
import com.norlabex.common.comms.IDebuggerInterface;
import com.norlabex.common.comms.IUniversalControllerDebugger;
import com.norlabex.common.comms.debugger.IDebuggerCommand;
import com.norlabex.common.comms.debugger.IDebuggerCommandReply;
import com.norlabex.common.kdi.events.EventSet;

import java.io.Serializable;
import java.rmi.RemoteException;

public class StatelessDebuggerInterface implements IDebuggerInterface, Serializable {
	private static final long serialVersionUID = 2201109921609193424L;
	private IUniversalControllerDebugger statelessEventHandler;
	
	public StatelessDebuggerInterface() {		
	}
	

	public StatelessDebuggerInterface(IUniversalControllerDebugger statelessEventHandler) {
		this.statelessEventHandler = statelessEventHandler;
	}

	
	@Override
	public void clear() throws RemoteException {
		statelessEventHandler = null;
	}


	@Override
	public IDebuggerCommand getNextDebuggerEvent() throws RemoteException, DebuggerInterfaceException {
		return (statelessEventHandler.getNextDebuggerEvent());
	}


	@Override
	public void debuggerEventProcessed(IDebuggerCommand debuggerEvent,
			IDebuggerCommandReply debuggerEventResponse) throws RemoteException, DebuggerInterfaceException {
		// Only the reply is passed on; the handler matches it to its oldest pending event, so
		// replies must come in the order commands were taken.
		statelessEventHandler.debuggerEventProcessed(debuggerEventResponse);
	}


	@Override
	public void sendDebuggerNotification(EventSet notification) throws RemoteException {
		if (statelessEventHandler != null) {
			IDebugChannelWriter channel = statelessEventHandler.getDebugChannelWriter();
			if (channel != null) {
				// Locking the channel serialises this write with other code that locks the same
				// writer.
				synchronized(channel) {
					channel.write(notification);
				}
			}
		}
	}
	
	/**
	 * No thread is managed here, so stopping does nothing.
	 */
	@Override
	public void stopDebuggerThread() throws RemoteException {
	}


	/**
	 * Does nothing for stateless sessions.
	 */
	@Override
	public void attachCreatedSession() throws RemoteException {
	}
}

package com.norlabex.common.comms;

import com.norlabex.common.comms.debugger.IDebuggerCommand;
import com.norlabex.common.comms.debugger.IDebuggerCommandReply;
import com.norlabex.common.comms.event.IEvent;

import java.rmi.RemoteException;

/**
 * The part of a session controller that the debugger talks to.
 */
public interface IUniversalControllerDebugger
{
	String getSessionID();

	void handleDebuggerEvent(IEvent event);

	IDebuggerCommand getNextDebuggerEvent();

	void debuggerEventProcessed(IDebuggerCommandReply commandReply);

	IDebugChannelWriter getDebugChannelWriter();

	void waitForDebuggerConnection();

	/** Tells the session that a debugging tool has connected to its debug channel. */
	void debugToolReadyToRun();

	void setDebugChannelWriter(IDebugChannelWriter writer);

	IDebuggerController getDebuggerController() throws RemoteException;

	void clear();
}

/*
 * The process engine pulls commands with getNextDebuggerEvent and answers each through
 * debuggerEventProcessed, passing back the command with its reply; notifications go the other way
 * through sendDebuggerNotification.
 */
package com.norlabex.common.comms;

import com.norlabex.common.comms.debugger.IDebuggerCommand;
import com.norlabex.common.comms.debugger.IDebuggerCommandReply;

import java.rmi.RemoteException;

import com.norlabex.common.kdi.events.EventSet;

/**
 * The debugger's end of a session, handed to the process engine.
 */
public interface IDebuggerInterface extends IRemoteInterface
{
	IDebuggerCommand getNextDebuggerEvent() throws RemoteException, DebuggerInterfaceException;

	void debuggerEventProcessed(IDebuggerCommand debuggerEvent, IDebuggerCommandReply debuggerEventResponse) throws RemoteException, DebuggerInterfaceException;

	void attachCreatedSession() throws RemoteException;

	void sendDebuggerNotification(EventSet notification) throws RemoteException;

	void stopDebuggerThread() throws RemoteException;
}

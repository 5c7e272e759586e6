package com.norlabex.common.comms.debugger;

import java.rmi.RemoteException;

/**
 * Runs debugger commands for a session.
 */
public interface IDebugRequestListener
{
	IDebuggerCommandReply onDebugRequest(IDebuggerCommand command) throws RemoteException;
}

package com.norlabex.win;

import com.norlabex.common.comms.ServerBusyException;
import com.norlabex.common.comms.UniversalControllerException;

import java.io.IOException;
import java.rmi.RemoteException;
import java.util.List;

/**
 * Interface defining the client link for an object connected to the client.
 */
public interface IClientLink
{
	public void initialiseUniversalController(String username, String password) throws RemoteException, UniversalControllerException, ServerBusyException;
	
	public void processSendCommands(List contents) throws IOException;
}

package com.norlabex.common.comms;

import com.norlabex.common.channel.ISendCommandDescriptor;

import java.rmi.RemoteException;
import java.util.List;

/**
 * The client end of a session as the process engine sees it: the engine takes client events from
 * it and sends command descriptors to it.
 */
public interface IClientInterface extends IRemoteInterface
{
	ISendCommandDescriptor getNextClientEvent(long timeout) throws RemoteException, ClientInterfaceException;

	void update(List commandDescriptors) throws RemoteException, ClientInterfaceException;

	void deActivate() throws RemoteException;

	void chooseSocket(int socketType) throws RemoteException, ClientInterfaceException;
}

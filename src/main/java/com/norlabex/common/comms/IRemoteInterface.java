package com.norlabex.common.comms;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * An object a session controller exports and hands to its process engine; cleared when the
 * session ends.
 */
public interface IRemoteInterface extends Remote
{
	void clear() throws RemoteException;
}

package com.norlabex.pbx;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * The PBX interface the universal controller exports to the process engine.
 */
public interface IRemotePBXInterface extends IPBXInterface, Remote
{
	/**
	 * Drops the PBX the interface holds.
	 */
	public void clear() throws RemoteException;
}

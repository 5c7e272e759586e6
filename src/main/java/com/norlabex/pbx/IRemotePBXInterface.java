package com.norlabex.pbx;

import com.norlabex.common.comms.IRemoteInterface;

import java.rmi.RemoteException;

/**
 * The PBX interface the universal controller exports to the process engine.
 */
public interface IRemotePBXInterface extends IPBXInterface, IRemoteInterface
{
	/**
	 * Drops the PBX the interface holds.
	 */
	public void clear() throws RemoteException;
}

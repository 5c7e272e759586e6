/*
 * RemoteException subclass that carries only a message, so it can be thrown wherever
 * RemoteException is declared.
 */
package com.norlabex.j2ee.comms.mux;

import java.rmi.RemoteException;

public class NoAvailableMuxChannelsException extends RemoteException {
	private static final long serialVersionUID = -620281497005462943L;

	public NoAvailableMuxChannelsException(String message) {
		super(message);
	}
}

package com.norlabex.common.comms;

import java.rmi.RemoteException;

/**
 * The remotely reachable part of a session controller.
 */
public interface IRemoteUniversalController extends java.rmi.Remote
{
	IMessengerController getMessengerController() throws RemoteException;
}

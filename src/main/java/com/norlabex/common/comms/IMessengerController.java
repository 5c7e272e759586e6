package com.norlabex.common.comms;

import java.rmi.RemoteException;

/**
 * Receives the messages other sessions send to this session.
 */
public interface IMessengerController extends java.rmi.Remote
{
	void sendMessage(String senderKernelID, String senderSessionID, String message) throws RemoteException, MessengerControllerException;

	void clear();
}

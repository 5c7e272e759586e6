/*
 * A receiver is addressed either by kernel ID plus session ID or by one receiver ID, and the
 * sender's kernel ID goes with each.
 */
package com.norlabex.common.comms;

import java.rmi.RemoteException;

/**
 * Sends messages from a session to other sessions.
 */
public interface IMessengerInterface extends IRemoteInterface
{
	void sendMessage(String senderKernelID, String receiverKernelID, String receiverSessionID, String message) throws RemoteException, MessengerInterfaceException;

	void sendMessage(String senderKernelID, String receiverID, String message) throws RemoteException, MessengerInterfaceException;
}

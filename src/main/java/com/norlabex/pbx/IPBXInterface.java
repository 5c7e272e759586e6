/*
 * Declares what a kernel session can do with a PBX: report its type, initialise it, register and
 * unregister an extension with a user, password and queue, and control calls on a phone. Every
 * method can throw RemoteException, so an implementation can sit behind a remote view, as
 * IRemotePBXInterface extends it. The call operations report PBX failures as PBXCommandException.
 */
package com.norlabex.pbx;

import com.norlabex.common.routing.GTCallData;
import com.norlabex.common.routing.GTPhone;
import com.norlabex.common.routing.GTPhoneCall;
import com.norlabex.j2ee.comms.PBXException;

import java.rmi.RemoteException;

/**
 * A kernel session's control of the PBX: registering an extension and the
 * call operations on it.
 */
public interface IPBXInterface
{
	public String getPBXType() throws RemoteException;

	public void initialise() throws PBXException, RemoteException;

	/**
	 * Connection and authentication failures are separate checked exceptions, so a caller can
	 * handle each one in its own way.
	 */
	public void register(String username, String password, String extensionNumber, String queue)
		throws ConnectException, AuthenticationException, RemoteException;

	public void unregister() throws RemoteException;

	/**
	 * Answer, clear, clear-connection, hold and retrieve each take the call and the phone.
	 * clearCall and clearConnection share a signature, so the caller must pick the one it means.
	 */
	public void answerCall(GTPhoneCall phoneCall, GTPhone phone) throws PBXCommandException, RemoteException;

	public void clearCall(GTPhoneCall phoneCall, GTPhone phone) throws PBXCommandException, RemoteException;

	public void clearConnection(GTPhoneCall phoneCall, GTPhone phone) throws PBXCommandException, RemoteException;

	public void holdCall(GTPhoneCall phoneCall, GTPhone phone) throws PBXCommandException, RemoteException;

	public void retrieveCall(GTPhoneCall phoneCall, GTPhone phone) throws PBXCommandException, RemoteException;

	public void makeCall(GTPhone originatingPhone, GTPhone destinationPhone, GTCallData[] callData)
		throws PBXCommandException, RemoteException;

	public void redirectCall(String callID, String phoneID) throws PBXCommandException, RemoteException;

	public void redirectCall(String callID, String phoneID, String domain) throws PBXCommandException, RemoteException;

	/**
	 * executeTransfer takes no arguments, so it can only act on state the implementation kept,
	 * such as the phone given to transferStart.
	 */
	public void transferStart(GTPhone transferPhone) throws PBXCommandException, RemoteException;

	public void executeTransfer() throws PBXCommandException, RemoteException;
}

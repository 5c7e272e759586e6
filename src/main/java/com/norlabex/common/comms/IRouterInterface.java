/*
 * A session's remote link to a SIP router: it registers with RegistrationParameters, then accepts,
 * transfers, refers and ends calls and sends notifications, naming users and invite or dialog IDs.
 */
package com.norlabex.common.comms;

import com.norlabex.common.sip.ISIPEvent;

import java.rmi.RemoteException;
import java.util.List;

/**
 * Routes calls and presence for a session through a router (SIP).
 */
public interface IRouterInterface extends IRemoteInterface
{
	String getRouterAddress() throws RemoteException;

	/**
	 * Declares RegistrationException, whose subclass RegistrationTimeoutException covers a router
	 * that did not confirm in time.
	 */
	void register(RegistrationParameters registrationParams) throws RemoteException, RegistrationException, RouterException;

	boolean isRegistered() throws RemoteException;

	void unregister() throws RemoteException, RegistrationException;

	void accept(String userID, String inviteID) throws InviteCancelledException, RouterException, RemoteException;

	void transfer(String userID, String payload) throws RemoteException, RouterException;

	void sendRefer(String username, String dialogID, String referToSipAddress) throws RouterException, RemoteException;

	void sendBye(String inviteID, String killingSipUserName) throws RemoteException;

	void notify(String userID, ISIPEvent event) throws RouterException, RemoteException;

	String getAddress() throws RemoteException;

	void update(String userID, String userToUpdate) throws RemoteException, RouterException;

	/**
	 * Takes the user with lists of media end points and skills, the same parts a registration
	 * carries.
	 */
	int getQueueLength(String userID, List mediaEndPoints, List skills) throws RemoteException, RouterException;
}

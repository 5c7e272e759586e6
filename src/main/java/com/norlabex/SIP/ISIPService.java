/*
 * Declares what a SIP user agent offers its users: a user registers with a listener, then sends
 * invites, referrals, notifications and messages by user ID. Outcomes and incoming requests come
 * back through that listener.
 */
package com.norlabex.SIP;

import com.norlabex.common.sip.ISIPEvent;

import javax.sip.SipException;

/**
 * Sends and receives SIP requests for the users registered with it, each through its listener.
 */
public interface ISIPService
{
	void register(ISIPListener listener, long leaseDuration) throws SipException;

	void unregister(String userID, long timeout) throws SipException;

	void invite(String userID, String payload, String sipAddress) throws SipException;

	void accept(String userID, String inviteID) throws SipException;

	void refer(String userID, String dialogID, String referToSipAddress) throws SipException;

	/**
	 * Unlike the others, this takes no user ID and declares no SipException; the invite ID alone
	 * picks the call to end.
	 */
	void sendBye(String inviteID, String killingSipUserName);

	void notify(String userID, String sipAddress, ISIPEvent event) throws SipException;

	void sendMessage(String userID, String sipAddress, String message) throws SipException;

	void sendMessageToUser(String userID, String toUserID, String message) throws SipException;

	String getSIPAddress(String userID);

	void onConnection(String from, String to);
}

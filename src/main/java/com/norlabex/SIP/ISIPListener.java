package com.norlabex.SIP;

import javax.sip.ClientTransaction;
import javax.sip.address.SipURI;

/**
 * Told of what happens to one registered SIP user: the outcome of its requests and the requests
 * that arrive for it.
 */
public interface ISIPListener
{
	String getUserName();

	void onSuccessfulRegister();

	void onSuccessfulUnregister();

	void onInvite(String inviteID, String remoteSessionID, String payload);

	void onSuccessfulAccept(String inviteID);

	void onSuccessfulInvite(String inviteID);

	void onSuccessfulSubscribe(SipURI subscribee);

	void onSuccessfulNotify(SipURI notified);

	void onSubscribe(SipURI subscriberURI, String event);

	void onSuccesfulMessage(SipURI recipient);

	void onNotify(SipURI uri, String eventType, String value);

	void onMessage(SipURI uri, String message);

	void onReferAccept(ClientTransaction clientTransaction);

	void onRefer(String referredSipAddress);

	void onBye(String inviteID);

	void onNotFound();

	void onInviteError(int errorCode);
}

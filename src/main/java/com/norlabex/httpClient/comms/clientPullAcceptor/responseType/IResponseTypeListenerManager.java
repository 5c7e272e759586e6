/*
 * Registry of response-type listeners, one per pair of sip and session ID. It lets a caller look
 * up one session's listener, collect the other sessions' listeners for a sip, or drop a session.
 */
package com.norlabex.httpClient.comms.clientPullAcceptor.responseType;

import com.norlabex.httpClient.comms.clientPullAcceptor.listener.IResponseTypeListener;

import java.util.List;

public interface IResponseTypeListenerManager {
	
	public void add(
			String sip,
			String gtx_session,
			IResponseTypeListener fieldFilledListener);
	
	public IResponseTypeListener getResponseTypeListener(
			String sip,
			String gtx_session);
	
	public List getOtherResponseTypeListeners(
			String sip,
			String omit_this_session);
	
	public void removeSession(String sip, String sessionID);
}

package com.norlabex.httpClient.comms.clientPullAcceptor.actions;

import com.norlabex.httpClient.comms.clientPullAcceptor.responseType.IResponseTypeListenerManager;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Implementation of <code>IPullPushRequestAction</code> that will be used to
 * remove the session from the IResponseTypeListenerManager and remove the
 * IResponseTypeListenerManager from the HttpSession.
 * 
 */
public class KillingCallAction implements IPullPushRequestAction
{

	/**
	 * doAction method in IPullPushRequestAction interface. Remove the current
	 * session from the IResponseTypeListenerManager stored in the HttpSession
	 * and clear that attribute.
	 */
	public void doAction(HttpServletRequest request, HttpServletResponse response)
	{
		HttpSession session = request.getSession();
		String sip = request.getHeader(IPullPushRequestAction.MM_SESSION_SIP_ADDRESS_PARAM);
		String id = session.getId();
		IResponseTypeListenerManager manager = (IResponseTypeListenerManager)session.getAttribute(IPullPushRequestAction.RESPONSE_TYPE_LISTENER_MANAGER);
		manager.removeSession(sip, id);
		session.setAttribute("RESPONSE_TYPE_LISTENER_MANAGER", null);
	}

}

/*
 * Queues a refresh response on each listener that the manager reports as another listener for this
 * request's sip header and session ID. It also clears the session's pending-refresh flag, which
 * RequestRefreshAction sets. The listener manager is read from the servlet context, so it must be
 * stored there before this runs.
 */
package com.norlabex.httpClient.comms.clientPullAcceptor.actions;

import com.norlabex.httpClient.comms.clientPullAcceptor.listener.IResponseTypeListener;
import com.norlabex.httpClient.comms.clientPullAcceptor.responseType.IResponseTypeListenerManager;
import com.norlabex.httpClient.comms.clientPullAcceptor.responseType.RefreshResponse;

import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Implementation of AbstractPullPushRequestAction. Use this class to refresh
 * the input fields from the browser.
 * 
 * 
 */
public class RefreshAction extends AbstractPullPushRequestAction
{
	@Override
	public void performAction(HttpServletRequest request, HttpServletResponse response)
	{
		HttpSession session = request.getSession();
		ServletContext context = session.getServletContext();

		IResponseTypeListenerManager manager = (IResponseTypeListenerManager)context.getAttribute(RESPONSE_TYPE_LISTENER_MANAGER);

		String id = session.getId();
		List responseListeners = manager.getOtherResponseTypeListeners(getSip(request), id);
		// Clearing the flag here stops the factory from wrapping later requests of this session in
		// another refresh.
		session.setAttribute("REQUEST_REFRESH_STRING", null);

		Iterator itr = responseListeners.iterator();
		while(itr.hasNext())
		{
			IResponseTypeListener listener = (IResponseTypeListener)itr.next();
			listener.addResponseType(new RefreshResponse());
		}

	}
}

/*
 * Forwards a field name and value, read from the FIELD_NAME and FIELD_VALUE headers, to the other
 * side. It queues one response on each listener that the manager returns for this request's sip
 * header and session ID. ClientPullRequestAction later takes that response from its listener
 * through receive.
 */
package com.norlabex.httpClient.comms.clientPullAcceptor.actions;

import com.norlabex.httpClient.comms.clientPullAcceptor.listener.IResponseTypeListener;
import com.norlabex.httpClient.comms.clientPullAcceptor.responseType.FilledFieldResponse;
import com.norlabex.httpClient.comms.clientPullAcceptor.responseType.IResponseTypeListenerManager;

import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Implementation of AbstractPullPushRequestAction. Use this class to send the
 * filled field value from one side of the connection to the other.
 * 
 * 
 */
public class SendFieldFilledAction extends AbstractPullPushRequestAction
{
	@Override
	public void performAction(HttpServletRequest request, HttpServletResponse response)
	{
		String fieldName = request.getHeader("FIELD_NAME");
		String value = request.getHeader("FIELD_VALUE");

		// A missing header yields null, which is passed on unchanged, and this one instance is
		// added to every listener.
		FilledFieldResponse filledField = new FilledFieldResponse(fieldName, value);

		HttpSession httpSession = request.getSession();
		ServletContext context = httpSession.getServletContext();
		IResponseTypeListenerManager manager = (IResponseTypeListenerManager)context.getAttribute(RESPONSE_TYPE_LISTENER_MANAGER);

		List otherListeners = manager.getOtherResponseTypeListeners(getSip(request), httpSession.getId());

		Iterator iter = otherListeners.iterator();

		while(iter.hasNext())
		{
			IResponseTypeListener listener = (IResponseTypeListener)iter.next();

			listener.addResponseType(filledField);
		}

	}

}

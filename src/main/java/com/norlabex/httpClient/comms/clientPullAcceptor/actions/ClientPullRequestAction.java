package com.norlabex.httpClient.comms.clientPullAcceptor.actions;

import com.norlabex.httpClient.comms.clientPullAcceptor.listener.IResponseTypeListener;
import com.norlabex.httpClient.comms.clientPullAcceptor.listener.ResponseTypeListener;
import com.norlabex.httpClient.comms.clientPullAcceptor.responseType.CancelClientPullResponse;
import com.norlabex.httpClient.comms.clientPullAcceptor.responseType.IResponseType;
import com.norlabex.httpClient.comms.clientPullAcceptor.responseType.IResponseTypeListenerManager;

import java.io.IOException;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Implementation of class AbstractPullPushRequestAction. This class waits on
 * the listener until a new responseType is available or until it has been
 * notified. After this, it sends the new ResponseType to the other side.
 * 
 */
public class ClientPullRequestAction extends AbstractPullPushRequestAction
{

	/**
	 * Override the method from the superclass. Get or create the listener for
	 * this session, wait for a response type if none is pending, and write it
	 * to the response. If nothing arrives, a cancel response is sent.
	 * 
	 * @param request
	 *            HttpServletRequest from which to get the session and attach
	 *            client pull mechanisms to.
	 * @param response
	 *            HttpServletResponse over which to send the client pull
	 *            request.
	 */
	@Override
	public void performAction(HttpServletRequest request, HttpServletResponse response)
	{
		HttpSession session = request.getSession();
		ServletContext context = session.getServletContext();
		String sessionID = session.getId();

		IResponseTypeListenerManager manager = (IResponseTypeListenerManager)context.getAttribute(RESPONSE_TYPE_LISTENER_MANAGER);

		IResponseTypeListener listener = createListener(getSip(request), sessionID, manager);

		IResponseType responseType = null;

		responseType = listener.receive();

		if(responseType == null)
		{
			responseType = doClientPull(session, listener);
		}

		if(responseType == null)
		{
			responseType = new CancelClientPullResponse();
		}

		try
		{
			responseType.respond(response);
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * Wait on the listener until a response type is available or the client
	 * pull is cancelled.
	 * 
	 * @param session
	 *            HttpSession in which the client pull is marked as in
	 *            progress while waiting.
	 * @param listener
	 *            IResponseTypeListener to wait on.
	 * @return IResponseType received, or null if none was available.
	 */
	protected IResponseType doClientPull(final HttpSession session, final IResponseTypeListener listener)
	{
		IResponseType responseType = null;
		try
		{
			synchronized(listener)
			{
				responseType = listener.receive();

				if(responseType == null)
				{
					session.setAttribute(CLIENT_PULL_IN_PROGRESS, CLIENT_PULL_IN_PROGRESS);
					listener.wait();

					responseType = listener.receive();
					session.setAttribute(CLIENT_PULL_IN_PROGRESS, null);
				}
			}
		}
		catch(InterruptedException e)
		{
			session.setAttribute(CLIENT_PULL_IN_PROGRESS, null);
			Thread.currentThread().interrupt();
		}

		return responseType;
	}

	/**
	 * Create a listener for the current parameters.
	 * 
	 * @param sip
	 *            String representing the sip address.
	 * @param sessionID
	 *            String representing the multimodal sessionID.
	 * @param manager
	 *            IResponseTypeListenerManager to link the listener with the
	 *            other side of the connection.
	 * @return IResponseTypeListener that will hold the sip and sessionID
	 *         passed.
	 */
	protected IResponseTypeListener createListener(final String sip, final String sessionID, final IResponseTypeListenerManager manager)
	{
		IResponseTypeListener listener = manager.getResponseTypeListener(sip, sessionID);

		if(listener == null)
		{
			listener = new ResponseTypeListener();
			manager.add(sip, sessionID, listener);
		}

		return listener;
	}
}

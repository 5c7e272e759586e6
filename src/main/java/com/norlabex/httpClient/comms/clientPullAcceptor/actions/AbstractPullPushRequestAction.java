package com.norlabex.httpClient.comms.clientPullAcceptor.actions;

import com.norlabex.httpClient.comms.clientPullAcceptor.listener.IResponseTypeListener;
import com.norlabex.httpClient.comms.clientPullAcceptor.responseType.IResponseTypeListenerManager;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Abstract implementation of IPullPushRequestAction, to be used as a template.
 * Subclasses must override method performAction() to perform whatever action is
 * necessary.
 * 
 */
public abstract class AbstractPullPushRequestAction implements IPullPushRequestAction
{

	/**
	 * Perform an action with the HttpServletRequest and HttpServletResponse
	 * objects that correspond with this Action's intentions. In doing so, do
	 * everything necessary to notify the other side of the action (whether
	 * through CLientPull or any other mechanism).
	 * 
	 * @param request
	 *            HttpServletRequest over which we communicate to the client.
	 * @param response
	 *            HttpServletResponse over which we communicate to the client.
	 */
	public void doAction(HttpServletRequest request, HttpServletResponse response)
	{
		HttpSession httpSession = request.getSession();

		// check whether there is a client pull currently in progress.
		if(httpSession.getAttribute(CLIENT_PULL_IN_PROGRESS) != null)
		{
			ServletContext context = httpSession.getServletContext();
			IResponseTypeListenerManager manager = (IResponseTypeListenerManager)context.getAttribute(RESPONSE_TYPE_LISTENER_MANAGER);
			String sip = request.getHeader(MM_SESSION_SIP_ADDRESS_PARAM);
			String id = httpSession.getId();

			// cancel the client pull currently in progress
			cancelClientPull(manager.getResponseTypeListener(sip, id));
		}

		// perform this action
		performAction(request, response);

	}

	/**
	 * Retrieve the sip address of the other multimodal session from the request
	 * object.
	 * 
	 * @param request
	 *            HttpServletRequest to get the parameter from.
	 * @return String withe the sip address.
	 */
	protected String getSip(HttpServletRequest request)
	{
		return request.getHeader(MM_SESSION_SIP_ADDRESS_PARAM);
	}

	/**
	 * Abstract method to be implemented by subclasses. Subclasses perform their
	 * action in this method.
	 * 
	 * @param request
	 *            HttpServletRequest object over which we communicate with the
	 *            client.
	 * @param response
	 *            HttpServletResponse object over which we communicate with the
	 *            client.
	 */
	protected abstract void performAction(HttpServletRequest request, HttpServletResponse response);

	/**
	 * Cancel a clientPull from the server. This method should only be called
	 * when requesting a dual client pull, ie, when another field has been
	 * filled, which triggers refresh actions from all the listeners.
	 * 
	 * @param listener
	 *            IResponseTypeListener that is to be cancelled.
	 */
	protected void cancelClientPull(final IResponseTypeListener listener)
	{
		if(listener != null)
		{
			synchronized(listener)
			{
				listener.notify();
			}
		}
	}
}

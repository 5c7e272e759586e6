package com.norlabex.httpClient.comms.clientPullAcceptor.actions;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * When the server needs to perform some action and must communicate to the
 * other side of the connection, it performs this action through one of the
 * possible implementations of IPullPushRequestAction. This action ranges from
 * sending a form field value from one side to the other, to clientPulling the
 * other side for further information, or possibly a server side action to be
 * performed (for example, asking the client to physically disconnect the
 * multimodal session).
 * 
 */
public interface IPullPushRequestAction
{
	public static final String RESPONSE_TYPE_LISTENER_MANAGER = "RESPONSE_TYPE_LISTENER_MANAGER";

	public static final String CLIENT_PULL_IN_PROGRESS = "CLIENT_PULL_IN_PROGRESS";

	public static final String MM_SESSION_SIP_ADDRESS_PARAM = "gtxMultiModalSessionAddress";
	/**
	 * Perform an action with the request and response objects that correspond
	 * with this Action's intentions. In doing so, do everything is necessary to
	 * notify the other side of the action (whether through CLientPull or any
	 * other method).
	 * 
	 * @param request
	 *            HttpServletRequest from which to get information.
	 * @param response
	 *            HttpServletResponse over which to send information.
	 */
	public void doAction(HttpServletRequest request, HttpServletResponse response);
}

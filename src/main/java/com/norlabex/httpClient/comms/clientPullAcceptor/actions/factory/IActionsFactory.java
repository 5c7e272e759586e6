package com.norlabex.httpClient.comms.clientPullAcceptor.actions.factory;

import com.norlabex.httpClient.comms.clientPullAcceptor.actions.IPullPushRequestAction;

import javax.servlet.http.HttpServletRequest;

/**
 * Factory that will return a specific <code>IPullPushRequestAction</code> based
 * on input received by the <code>HttpServletRequest</code> used in the call.
 * 
 * 
 */
public interface IActionsFactory
{

	public static final String GET_REQUEST_TYPE = "CLIENT_PULL_PUSH_TYPE";

	public static final String CLIENT_PULL_REQUEST_STRING = "CLIENT_PULL_REQUEST";

	public static final String SEND_FIELD_FILLED_STRING = "SEND_FIELD_FILLED";

	public static final String REFRESH_STRING = "REFRESH_STRING";

	public static final String HANDSHAKE_STRING = "HANDSHAKE_STRING";

	public static final String REQUEST_REFRESH_STRING = "REQUEST_REFRESH_STRING";

	public static final String KILL_MESSAGE_STRING = "KILL_MESSAGE_STRING";
	/**
	 * Return specific implementation of IPullPushRequestAction based on input
	 * within
	 * <code>HttpServletRequest</code> parameter.
	 * 
	 * @param request
	 *            HttpServletRequest object to get the request from.
	 * @return IPullPushRequestAction that corresponds with the request.
	 */
	public IPullPushRequestAction getAction(HttpServletRequest request);
}

/*
 * Finds the HTTP session for a request from its logicalSessionID parameter, by wrapping the
 * request in a UnifiedAcceptorRequestWrapper bound to that id and asking the wrapper for the
 * session.
 */
package com.norlabex.httpClient.events;

import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.httpClient.comms.UnifiedAcceptorRequestWrapper;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * The default implementation of ISessionFactory. This implementation uses the request to retrieve a logical
 * session ID to identify the session for the requst.
 *
 */
public class SessionFactory implements ISessionFactory
{

	public static final String FAILED_TO_GET_LOGICAL_SESSION_LOG_MESSAGE = "Request must contain a logical id so the session can be looked up";
	public static final String LOGICAL_SESSION_ID = "logicalSessionID";

	/**
	 * Fixed at construction, so each factory serves a single request.
	 */
	private final HttpServletRequest request;

	public SessionFactory(HttpServletRequest request)
	{
		super();
		this.request = request;
	}


	@Override
	public HttpSession createSessionContext()
	{
		String logicalSessionID = request.getParameter(LOGICAL_SESSION_ID);
		// Without the parameter an error is logged and null is returned instead of throwing.
		if (logicalSessionID == null) {
			ShipsLog.out.asError(FAILED_TO_GET_LOGICAL_SESSION_LOG_MESSAGE);
			return null;
		}
		UnifiedAcceptorRequestWrapper wrapper = createRequestWrapper(logicalSessionID);

		// false asks for an existing session without creating one.
		return wrapper.getSession(false);
	}


	private UnifiedAcceptorRequestWrapper createRequestWrapper(String logicalSessionID)
	{
		return new UnifiedAcceptorRequestWrapper(request, logicalSessionID);
	}
}

/*
 * Gives listeners the servlet request, response, HTTP session and context of the request in
 * progress. It also gives the request's start time, event interaction ID, cookie and URL-rewrite
 * settings, whether a 204 reply is expected, and the client controller. Listeners can also flag
 * whether the session must be released.
 */
package com.norlabex.common.comms.client;

import com.norlabex.common.comms.IClientController;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * The HTTP request being processed for a session, as the event listeners see it.
 */
public interface IHttpRequestProcessor
{
	HttpSession getUserSession();

	HttpServletRequest getHttpServletRequest();

	HttpServletResponse getHttpServletResponse();

	void canContinue();

	ServletContext getAcceptorContext();

	long getStartTime();

	void setSessionReleaseRequired(boolean sessionReleaseRequired);

	IClientController getClientController();

	boolean getUrlRewriteSetting();

	boolean hasNoCookieSupport();

	long getEventInteractionID();

	boolean expects204();
}

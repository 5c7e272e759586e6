package com.norlabex.httpClient.comms.httpExceptionHandler;

import com.norlabex.common.channel.http.requestTranslator.StandardPages;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * ErrorHandler is responsible for replying to the client
 * with one of the StandardPages.
 */
public class GeneralErrorHandler extends AbstractHttpExceptionHandler {

	/**
	 * Determines the appropriate page to redirect
	 * to, based on the user session, and modifies
	 * the response (namely the cookie) correspondingly.
	 *
	 */
	public void processHttpException(HttpServletRequest request, 
			  						 HttpServletResponse response) {
		
		// The session is released before forwarding, so the expired session goes out with the
		// reply.
		this.releaseUserSession(request);
		String url = StandardPages.getErrorPageUrl(request);
		this.replyWithStaticPage(request, response, url);
	}
}

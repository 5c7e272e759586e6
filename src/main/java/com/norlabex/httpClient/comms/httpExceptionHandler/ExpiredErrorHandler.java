package com.norlabex.httpClient.comms.httpExceptionHandler;

import com.norlabex.common.channel.http.requestTranslator.StandardPages;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * ExpiredErrorHandler is responsible for
 * replying to the client with the Session
 * Expired page.
 */
public class ExpiredErrorHandler extends AbstractHttpExceptionHandler {

	/**
	 * Redirects the user to the Session expired page.
	 *
	 */
	public void processHttpException(HttpServletRequest request, 
			  						 HttpServletResponse response) {

		// The session is released first, so the cookie change reaches the response before
		// forwarding.
		this.releaseUserSession(request);
		String url = StandardPages.getExpiredPageUrl(request);
		this.replyWithStaticPage(request, response, url);

	}
}

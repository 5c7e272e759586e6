package com.norlabex.httpClient.comms.httpExceptionHandler;

import com.norlabex.common.channel.http.requestTranslator.StandardPages;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class MultiClientConnectionFailureErrorHandler extends AbstractHttpExceptionHandler {


	/**
	 * 
	 * This error handler handles the case when the user has opened the maximum
	 * allowed workstation connections for a particular IP.
	 * Releases the user session and redirects the user to a page
	 * explaining the reason.
	 */ 
	public void processHttpException(HttpServletRequest request,
			HttpServletResponse response) {
		
		this.releaseUserSession(request);
		// The 401 status is set before the forward commits the response.
		response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
		this.replyWithStaticPage(request, response, StandardPages.getMultiClientConnectionFailurePageUrl());
	}

}

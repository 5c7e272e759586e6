package com.norlabex.httpClient.comms.httpExceptionHandler;

import com.norlabex.common.channel.http.requestTranslator.StandardPages;
import com.norlabex.common.comms.ServerBusyException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * ErrorHandler is responsible for replying to the client
 * with the Server Busy StandardPage.
 */
public class ServerBusyErrorHandler extends AbstractHttpExceptionHandler {
	
	private ServerBusyException ex;
	
	public ServerBusyErrorHandler(Exception e) {
		// The cast throws ClassCastException for any other exception type; the factory passes only
		// ServerBusyException.
		this.ex = (ServerBusyException)e;
	}

	
	/**
	 * Provides feedback to the client that the server
	 * is busy or the license is unavailable.
	 *
	 */
	public void processHttpException(HttpServletRequest request, 
									 HttpServletResponse response) {
		
		// The session is released on every branch before a page is chosen.
		this.releaseUserSession(request);
		
		// The exact message text picks the page; any other wording gives the server-busy page.
		if (this.ex.getMessage().equals("License has expired")) {
			this.replyWithStaticPage(
					request,
					response,
					StandardPages.getLicenseExpiredPageUrl());
		} else if (this.ex.getMessage().equals("Could not connect to license server")) {
			this.replyWithStaticPage(
					request,
					response,
					StandardPages.getLicenseNotConnectedPageUrl());
		} else {
			this.replyWithStaticPage(
					request, 
					response, 
					StandardPages.getServerBusyPageUrl());
		}

	}
}

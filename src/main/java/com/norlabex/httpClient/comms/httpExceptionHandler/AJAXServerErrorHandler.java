package com.norlabex.httpClient.comms.httpExceptionHandler;

import com.norlabex.common.channel.http.requestTranslator.StandardPages;
import com.norlabex.common.util.logging.ShipsLog;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * AJAXServerErrorHandler is responsible for
 * replying to the client when the server
 * AJAX component hits a problem. 
 */
public class AJAXServerErrorHandler extends AbstractHttpExceptionHandler {

	/**
	 * Determines the appropriate page to redirect
	 * to, based on the user session.
	 * Note that the user session is valid, and the
	 * reason for the error lies
	 * with the server-side AJAX component.
	 *
	 */
	public void processHttpException(HttpServletRequest request,
									 HttpServletResponse response) {
		
		// From an end-user point of view, we want
		// to retain session information if it exists.
		// The error code stored in the session decides
		// which page is shown.
		
		HttpSession session = request.getSession(false);
		String url = "";
		
		if (session != null) {
			url = this.getStaticPageUrl(session);
			// The page is chosen before the code is removed, because getStaticPageUrl reads it
			// from the session.
			this.replyWithStaticPage(request, response, url);
			session.removeAttribute("ajaxServerError");
			// Removing the error code so that when the user tries to
			// continue from this error page it is not shown again
			// for the same stale error.
		} else {
			// Without a session there is no stored code, so the generic AJAX error page is used.
			url = StandardPages.getAJAXServerErrorPageUrl();
			this.replyWithStaticPage(request, response, url);
		}
	}
	

	/**
	 * 
	 * Retrieves the error code from the user
	 * session and returns the appropriate page URL.
	 * 
	 * @param session The current user session
	 * @return String The redirection page URL
	 */
	private String getStaticPageUrl(HttpSession session) {

		// A missing or non-numeric code leaves codeInt at -1, which falls through to the default
		// page.
		String code = (String)session.getAttribute("ajaxServerError");
		int codeInt = -1;
		
		try {
			codeInt = Integer.parseInt(code);
		} catch (NumberFormatException e) {
			ShipsLog.out.asWarning(e);
		}
		
		String url = StandardPages.getAJAXServerErrorPageUrl();

		switch (codeInt) {

		// Magic number for a httpClient error code
		case 498:
			url = StandardPages.getServerPushSpamWarningPageUrl();
			break;
			

		default:
			break;
		}
		
		return url;
	}
}

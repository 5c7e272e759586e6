/*
 * Sends the client a redirect to the fixed secure acceptor path, with no-cache headers set. Only
 * the original query parameters that AcceptorUtils allows and does not ignore are carried over;
 * QueryStringUtil re-encodes them.
 */
package com.norlabex.httpClient.comms.requests;

import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.httpClient.comms.AcceptorCommon;
import com.norlabex.httpClient.comms.AcceptorUtils;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DisplayLoginRequest implements IRequest {

	private static final String forwardURI = "/GTConnect/SecureHttpAcceptor";

	public void processRequest(HttpServletRequest request, HttpServletResponse response) {
		String requestURI = forwardURI;
		String queryString = QueryStringUtil.stripParameterFromQueryString(request, AcceptorUtils.IGNORED_PARAMETER_NAMES, AcceptorUtils.getOriginalQueryParameterNames(request));
		// When no parameter survives the filtering, the redirect goes to the bare path with no
		// "?".
		if (queryString.length() != 0) {
		    requestURI += "?" + queryString;
		}
		AcceptorCommon.setNoCacheHeaders(response);
		ShipsLog.out.asDebug("", requestURI, "Redirecting to {0}");
		try {
			// If the redirect fails, the error is only logged and printed, and nothing else is
			// written to the response.
			response.sendRedirect(requestURI);
		} catch (IOException exception) {
			ShipsLog.out.asError("Could not redirect to login request page");
			exception.printStackTrace();
		}
	}

}

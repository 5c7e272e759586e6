/*
 * Chooses the handler for an incoming acceptor request by testing conditions in a fixed order. The
 * order is login redirect, then unauthorised reply, then status page, then session invalidation.
 * Session checks use getSession(false), so choosing a handler never creates a session. It returns
 * null when no condition matches, leaving the request to the caller's normal handling.
 */
package com.norlabex.httpClient.comms.requests;

import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.httpClient.comms.Acceptor;
import com.norlabex.httpClient.security.Authorisations;
import com.norlabex.httpClient.security.SecurityConfigUtil;
import com.norlabex.systemProperties.SystemProperties;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class RequestFactory {

	public IRequest createRequest(Acceptor acceptor, HttpServletRequest httpServletRequest) {
		IRequest request = null;
		// The login check must come first. With security on and no session, isAuthorised would
		// also fail, and that request should get the login redirect, not a 401.
		if (displayLogin(httpServletRequest)) {
			request = new DisplayLoginRequest();
		} else if (!isAuthorised(httpServletRequest)) {
			request = new SessionUnauthorisedRequest();
		} else if (shouldDisplayHttpAcceptorStatusPage(httpServletRequest)) {
			request = new ItIsWorkingRequest(acceptor);
		} else if (httpServletRequest.getParameter("invalidateSession") != null) {
            request = new InvalidateSessionRequest();
        }
		return request;
	}

	/**
	 * True only when security is on and the request has no existing session.
	 */
	private boolean displayLogin(HttpServletRequest request) {
		boolean result = false;
		HttpSession session = request.getSession(false);
		if (session == null && SystemProperties.getInstance().getValueAsBoolean("webClient.security.securityOn")) {
			result = true;
		}
		return result;
	}

	private boolean shouldDisplayHttpAcceptorStatusPage(HttpServletRequest httpServletRequest) {
		// The status page is shown only for a bare request: no query string, no query string saved
		// by a forward, and no extra path. For example, /HttpAcceptor qualifies but
		// /HttpAcceptor?x=1 does not.
		return httpServletRequest.getQueryString() == null && httpServletRequest.getAttribute("javax.servlet.forward.query_string") == null && httpServletRequest.getPathInfo() == null;
	}

	/**
	 * With security off this always returns true. With it on, a session holding Authorisations is
	 * required, and those Authorisations must allow the request's initial process.
	 */
	private boolean isAuthorised(HttpServletRequest request) {
		boolean authorised = true;
		boolean securityOn = SystemProperties.getInstance().getValueAsBoolean("webClient.security.securityOn");

		HttpSession session = request.getSession(false);
		if (securityOn) {
			if (session == null) {
				authorised = false;
			} else {
				if (session.getAttribute("Authorisations") == null) {
					authorised = false;
				} else {
					String initialProcess = SecurityConfigUtil.getInitialProcess(request);
					Authorisations authorisations = (Authorisations) session.getAttribute("Authorisations");
					// A refusal is logged with the process and its security provider name before
					// the request is treated as unauthorised.
					if (!authorisations.isAuthorised(initialProcess)) {
						ShipsLog.out.asError("[HttpAcceptor] Process " + initialProcess + " not allowed to access secured context " + "of SecurityProvider " + authorisations.getSecurityName(initialProcess));
						authorised = false;
					}
				}
			}
		}
		return authorised;
	}

}

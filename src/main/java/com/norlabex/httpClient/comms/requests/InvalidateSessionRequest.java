/*
 * Ends the caller's session if it has one, then redirects back to the same request path. The query
 * string is rebuilt without the invalidateSession parameter.
 */
package com.norlabex.httpClient.comms.requests;

import com.norlabex.common.util.logging.ShipsLog;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class InvalidateSessionRequest implements IRequest {
    @Override
    public void processRequest(HttpServletRequest request, HttpServletResponse response) {
        // Passing false means no new session is created just to be thrown away; without a session,
        // only the redirect happens.
        final HttpSession sessionToInvalidate = request.getSession(false);
        if (sessionToInvalidate != null) {
            final String invalidatedSessionId = sessionToInvalidate.getId();
            sessionToInvalidate.invalidate();
            ShipsLog.out.asDebug("", "Invalidated session " + invalidatedSessionId);
        }
        // The parameter is dropped because RequestFactory picks this handler whenever
        // invalidateSession is present. Keeping it would invalidate the session again on the
        // redirected request.
        String params = QueryStringUtil.stripParameterFromQueryString(request, "invalidateSession");
        if (params.length() != 0) {
            params = "?" + params;
        }
        try {
            response.sendRedirect(request.getRequestURI() + params);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}

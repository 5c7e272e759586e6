package com.norlabex.httpClient.comms;

import com.norlabex.systemProperties.SystemProperties;

import java.util.Map;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Abstract class containing common mechanisms for all V7 acceptor servlets.
 */
public abstract class AbstractAcceptorServlet extends HttpServlet {
    private static final long serialVersionUID = -7289848161701599416L;

    /**
     * Name shared by the code that forwards requests and the code that detects forwarded ones.
     * Both sides must use this constant.
     */
    public static final String FORWARDED_REQUEST = "forwardedFrom";

    /**
     * Returns true if the request is a kill session request
     */
    protected boolean isKillSession(HttpServletRequest request)
    {
    	// Presence alone counts, so "killSession=" with an empty value also returns true.
    	return (request.getParameter("killSession") != null);
    }

    /**
     * Verifies if the supplied URL has the URL event flag set.
     * @param request The client HTTP request
     * @return <code>true</code> if the HTTP request has an event
     */
    protected boolean checkRequestForURLEvent(HttpServletRequest request)
    {
        // Exact, case-sensitive match. "TRUE", any other value or a missing parameter gives false.
        return "true".equals(request.getParameter("URLEvent"));
    }

    /**
     * Returns the last five characters of the HTTP session ID.
     */
    protected String getSessionID(HttpServletRequest request)
    {
        // getSession() creates a session when none exists, so this always yields an ID.
        String sessionID = request.getSession().getId();
        // The ID needs at least five characters, or substring throws. For example, "ABC123XYZ45"
        // gives "XYZ45".
        return sessionID.substring(sessionID.length() - 5);
    }

    /**
     * Universal response headers cater for different aspects, such as explicit setting of
     * mandatory response headers and listed in the system property webClient.responseHeaders.
     */
    protected void setUniversalResponseHeaders(HttpServletResponse response)
    {
        // Order matters: setHeader replaces earlier values, so a custom X-FRAME-OPTIONS entry
        // overrides the one set first.
        setXFrameResponseHeader(response);
        setCustomResponseHeaders(response);
    }

    /**
     * Custom response headers default to no custom response headers.
     * <p>This default implementation retrieves response headers from system properties
     * prefixed by "webClient.responseHeaders".
     * @param response The servlet response where headers will be added
     */
    protected void setCustomResponseHeaders(HttpServletResponse response)
    {
        Map<String, String> responseHeaders =
            SystemProperties.getInstance().getPropertyMap("webClient.responseHeaders");

        if (responseHeaders != null)
        {
            for (Map.Entry<String, String> entry: responseHeaders.entrySet())
            {
                // Replaces any value already set under the same header name.
                response.setHeader(entry.getKey(), entry.getValue());
            }
        }
    }

    /**
     * Sets XFrame client headers to prevent embedding the same content outside
     * the iframe of the same domain, in order to 'protect against click-jacking'.
     */
    protected void setXFrameResponseHeader(HttpServletResponse response)
    {
        if (SystemProperties.getValueAsBoolean(
                "webClient.iframecomms.preventCrossDomainIframing"))
        {
            response.setHeader("X-FRAME-OPTIONS", "SAMEORIGIN");
        }
    }
}

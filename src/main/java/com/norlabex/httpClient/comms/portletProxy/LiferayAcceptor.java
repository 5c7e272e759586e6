/*
 * Servlet that passes each portal request, GET or POST alike, on to the secured or unsecured HTTP
 * acceptor in the same web application. The security property picks the target. When the request
 * has neither gtxUsername nor gtxUserPassword, the portal session's USER_ID and USER_PASSWORD
 * attributes are added to the target as URL-encoded query values. Once the forward returns, the
 * session is registered with PortletSessionStore unless it is already registered.
 */
package com.norlabex.httpClient.comms.portletProxy;

import com.norlabex.httpClient.comms.PortletSessionStore;
import com.norlabex.systemProperties.SystemProperties;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class LiferayAcceptor extends HttpServlet {
    private static final long serialVersionUID = 3459931636413707956L;

    public LiferayAcceptor() {
        super();
    }

    @Override
    public void doGet(HttpServletRequest request, HttpServletResponse response)
            throws ServletException, IOException {
        // getSession() creates a session if none exists, so a first request still reaches the
        // forward. In that case both credential attributes may be null.
        HttpSession session = request.getSession();
        String username = (String)session.getAttribute("USER_ID");
        String password = (String)session.getAttribute("USER_PASSWORD");
        request.getRequestDispatcher(getTargetURI(request, username, password)).forward(request, response);
        // Registration runs only after the forward has completed. The isRegistered check keeps a
        // repeated request from registering the same session id twice.
        if (!PortletSessionStore.isRegistered(session.getId())) {
            PortletSessionStore.register(session);
        }
    }

    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // POST gets exactly the same handling, including the credential lookup and forward.
        doGet(request, response);
    }

    private String getTargetURI(HttpServletRequest request, String username, String password) {
        //We need to determine if we have a secured or unsecured connection
        boolean securityOn = SystemProperties.getInstance().getValueAsBoolean("webClient.security.securityOn");
        String gtxUsername = request.getParameter("gtxUsername");
        String gtxUserpassword = request.getParameter("gtxUserPassword");
        String targetURI;
        // Both targets end in "?", so credentials can be appended directly without checking for an
        // existing query.
        if (securityOn) {
            targetURI = "/SecureHttpAcceptor?";
        } else {
            targetURI = "/HttpAcceptor/?";
        }
        /* If username and password are not given, we auto-login as the user who is logged into the portal.
         * If the username and password are given, we attempt to login as that user.
         */
        if (gtxUsername == null && gtxUserpassword == null) {
            // Runs only when both parameters are missing; if just one is given, nothing is
            // appended. For example, a username of "a b" becomes
            // gtxUsername=a+b&gtxUserPassword=... in the target.
            targetURI = new StringBuilder(targetURI).append("gtxUsername=").append(encodeQueryValue(username)).append("&").append("gtxUserPassword").append("=").append(encodeQueryValue(password)).toString();
        }
        return targetURI;
    }

    private static String encodeQueryValue(String value) {
        try {
            // String.valueOf turns a null attribute into the text "null" rather than failing.
            // Every Java platform must support UTF-8, so the catch only satisfies the checked
            // exception.
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}

package com.norlabex.httpClient.comms;

import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.httpClient.events.CobrowseRequestProcessor;
import com.norlabex.httpClient.events.ICobrowseRequestProcessor;
import com.norlabex.httpClient.utils.HttpServletRequestInfo;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * The servlet which accepts the incoming HTTP GET or POST request from the client and passes it onto the
 * request processor
 */
public class CobrowseAcceptor extends HttpServlet {

    /** Header string for "No session found" */
    public static final String NO_HTTP_SESSION = "Cobrowse Acceptor has not found an associated HttpSession. Aborting....";

    /** Header string for abnormaly terminated cobrowse */
    public static final String ABNORMAL_EXIT = "Cobrowse request processor exited abnormally. Aborting.... ";

    /** Serial Number */
    private static final long serialVersionUID = -4457838771465241163L;

    /**
     * Handles incoming requests via HTTP GET method
     *
     * @param request
     *            request which comes from client browser
     * @param response
     *            the response to be send to the client browser
     */
    @Override
    protected void doGet(final HttpServletRequest request, final HttpServletResponse response)
            throws ServletException, IOException {

        request.setCharacterEncoding("UTF-8");

        // Get a new request processor
        final ICobrowseRequestProcessor requestProcessor = createRequestProcessor(request, response);

        // Tell request processor to build the initial page
        requestProcessor.buildInitialPage();

    }

    /**
     * Create an ICobrowseRequestProcessor.
     *
     * @param req the incoming request
     * @param resp the outgoing response
     * @return a new request processor for the given request and response
     */
    public ICobrowseRequestProcessor createRequestProcessor(final HttpServletRequest req,
            final HttpServletResponse resp) {

        return new CobrowseRequestProcessor(req, resp);

    }

    /**
     * Handles incoming requests via HTTP POST method.
     *
     * @param request
     *            request which comes from client browser
     * @param response
     *            the response to be send to the client browser
     */
    @Override
    protected void doPost(final HttpServletRequest request, final HttpServletResponse response)
            throws ServletException, IOException {

        request.setCharacterEncoding("UTF-8");

        // Get current session
        final HttpSession session = request.getSession(false);

        // Check whether session exists
        if (session != null) {

            // Get a new request processor
            final ICobrowseRequestProcessor requestProcessor = createRequestProcessor(request, response);

            // Tell the request processor to process the incoming request

            try {
                requestProcessor.processRequest();
            } catch (final Exception e) {
                ShipsLog.out.asError(ABNORMAL_EXIT + HttpServletRequestInfo.getInstance().getRichRequestURI(request));
                ShipsLog.out.asError(e);
                response.sendError(667);
            }

        } else { // Session is gone

            // Log an error
            ShipsLog.out.asError(NO_HTTP_SESSION + HttpServletRequestInfo.getInstance().getRichRequestURI(request));
            response.sendError(667);

        }

    }
}

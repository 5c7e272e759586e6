/*
 * Handles one HTTP request from a cobrowse client using the IUniversalController stored in the
 * session under "controller". The constructor gets the session from a session factory.
 * processRequest then reads the "mode" parameter and does one of two things: for "send" it wraps
 * the "msg" parameter in a CobrowseEvent for the controller, and for "push" it asks the cobrowse
 * push controller to withdraw pending messages, passing this object as the
 * ICobrowseResponseUpdater whose sendResponse writes messages to the response. buildInitialPage
 * separately writes the HTML page that the cobrowse controller builds from the request parameters.
 * The controller field is set only by processRequest, so the push path and
 * createCobrowseController rely on it having run first.
 */
package com.norlabex.httpClient.events;

import com.norlabex.common.comms.ICobrowseController;
import com.norlabex.common.comms.ICobrowseResponseUpdater;
import com.norlabex.common.comms.ICobrowseServerPushController;
import com.norlabex.common.comms.IUniversalController;
import com.norlabex.common.comms.event.ICobrowseEvent;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.httpClient.exceptions.ProcessingException;

import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class CobrowseRequestProcessor implements ICobrowseRequestProcessor, ICobrowseResponseUpdater {

    public static final String COULD_NOT_LOAD_CONTROLLERS = "Could not load universal controller or cobrowse controller";
    public static final String BUILDING_INITIAL_PAGE_FAILURE =
        "Could not build the cobrowse initial page - Check logs for more details";
    public static final String MODE_PARAMETER = "mode";
    public static final String MESSAGE_PARAMETER = "msg";
    public static final String PUSH_EVENT = "push";
    public static final String SEND_TO_SERVER_CHANNEL_PROVIDER = "send";
    private final HttpServletRequest request;
    private final HttpServletResponse response;
    private IUniversalController controller;
    private HttpSession session;

    public CobrowseRequestProcessor(HttpServletRequest request, HttpServletResponse response,
                                    ISessionFactory sessionFactory) {
        // The session is taken from the factory before the other fields are set; a null session is
        // accepted here and only reported later by processRequest.
        session = sessionFactory.createSessionContext();
        this.request = request;
        this.response = response;
    }

    public CobrowseRequestProcessor(HttpServletRequest request, HttpServletResponse response) {
        this(request, response, new SessionFactory(request));
    }

    /**
     * When the session or its controller is missing this only logs and returns, leaving the
     * response untouched; otherwise it stores the controller in the field that the later dispatch
     * steps read.
     */
    public void processRequest() throws ProcessingException {
        if (session == null) {
            ShipsLog.out.asError("Failed to lookup session - Make sure logical id and session number are correct");
            return;
        }
        controller = getUniversalController();
        if (controller != null) {
            processRequestParameterValue();
        } else {
            ShipsLog.out.asError("Controller does not exist for cobrowse - Session might not be active");
        }
    }

    private IUniversalController getUniversalController() {
        if (session == null) {
            return null;
        }
        // The attribute must hold an IUniversalController; a value of any other type raises
        // ClassCastException here.
        return (IUniversalController) session.getAttribute("controller");
    }

    /**
     * Used to send the initial page to the client
     */
    public void buildInitialPage() {
        // The content type and the three no-cache headers must be set before the body is written,
        // because headers can no longer change once the response is committed.
        response.setContentType("text/html");
        response.setHeader("Cache-Control", "no-cache, no-store");
        response.setHeader("Pragma", "no-cache");
        response.setHeader("Expires", "0");

        PrintWriter out;
        try {
            out = response.getWriter();
            out.println(getMarkup());
            out.flush();
            out.close();
        } catch (IOException e) {
            // An IOException from getting or using the writer is only printed, so the client may
            // receive no body.
            e.printStackTrace();

        }

    }

    public String getMarkup() {
        IUniversalController universalController = getUniversalController();
        if ((universalController == null) || (universalController.cobrowseController() == null)) {
            ShipsLog.out.asError(COULD_NOT_LOAD_CONTROLLERS);
            // This text is the same as BUILDING_INITIAL_PAGE_FAILURE, so callers see one failure
            // string whether the controllers are missing or page building throws; it is returned
            // as the page rather than thrown.
            String errorMessage = ("Could not build the cobrowse initial page - Check logs for more details");
            ShipsLog.out.asError(errorMessage);
            return errorMessage;
        }
        StringBuilder markupHolder = new StringBuilder();
        // On success the result is "<html>" plus the controller's content plus "</html>", for
        // example "<html><body>x</body></html>" for content "<body>x</body>".
        markupHolder.append("<html>");
        try {
            Map parameterMap = request.getParameterMap();
            String completeMarkup =
                universalController.cobrowseController().createInitialPageContent(parameterMap);
            markupHolder.append(completeMarkup);
            markupHolder.append("</html>");
        } catch (NullPointerException n) {
            ShipsLog.out.asError(n.getMessage());
            return BUILDING_INITIAL_PAGE_FAILURE;

        }

        return markupHolder.toString();
    }


    /**
     * Example dispatch: mode=send&msg=abc hands a CobrowseEvent for "abc" to the controller, and
     * mode=push starts a push withdrawal; a missing mode, send without msg, or any other mode only
     * logs at debug level and writes nothing.
     */
    private void processRequestParameterValue() {
        String mode = request.getParameter(MODE_PARAMETER);
        String message = request.getParameter(MESSAGE_PARAMETER);

        if (mode == null) {
            ShipsLog.out.asDebug("Could not find request parameter " + MODE_PARAMETER);
            return;
        }

        if (mode.equals(SEND_TO_SERVER_CHANNEL_PROVIDER)) {
            if (message == null) {
                ShipsLog.out.asDebug("Message Parameter " + MESSAGE_PARAMETER + " was not set");
                return;
            }
            ICobrowseEvent event = new CobrowseEvent(message);
            processClientRequest(event);
        } else if (mode.equals(PUSH_EVENT)) {
            processPushRequest();
        } else {
            ShipsLog.out.asDebug("Request mode " + mode + " is unrecognised");
        }

    }

    /**
     * Routes messages to the Channel
     */
    private void processClientRequest(ICobrowseEvent event) {

        if (controller != null) {
            controller.handleCobrowseEvent(event);
        }
    }

    private void processPushRequest() {
        // The cobrowse controller comes from the controller field, so this path works only after
        // processRequest has stored it.
        ICobrowseController cobrowseController = createCobrowseController();
        ICobrowseServerPushController cobrowseServerPushController =
            cobrowseController.getCobrowseServerPushController();
        cobrowseServerPushController.withdrawPushMessages(this);
    }

    /**
     * Uses the universal Controller to create the cobrowse controller
     */
    public ICobrowseController createCobrowseController() {
        return controller.cobrowseController();
    }

    /**
     * Deposits the returnMessageList into the response
     */
    public void sendResponse(Collection<String> returnMessageList) {
        // Messages are joined with "\n" between them and none after the last, and then "\r\n" is
        // appended; for example ["a","b","c"] is written as the UTF-8 bytes of "a\nb\nc\r\n".
        HttpServletResponse response = getResponse();
        StringBuilder messageBuilder = new StringBuilder();
        int msgCounter = 0;
        if (returnMessageList != null) {
            // The size is read once so the counter can leave out the separator after the final
            // element.
            int listSize = returnMessageList.size();

            for (String message : returnMessageList) {
                msgCounter++;
                messageBuilder.append(message + (msgCounter < listSize ? "\n" : ""));
            }
        }
        ServletOutputStream out;
        try {
            // The encoding is set before the stream is obtained so that the response declares
            // UTF-8, which matches the bytes encoded explicitly below.
            response.setCharacterEncoding("UTF-8");
            out = response.getOutputStream();

            if ((returnMessageList == null) || (returnMessageList.isEmpty())) {

                // A null or empty list still produces a body, consisting only of a line
                // terminator.
                out.println("");
            } else {
                out.write((messageBuilder.toString() + "\r\n").getBytes(StandardCharsets.UTF_8));
            }


        } catch (IOException e) {
            e.printStackTrace();
        }

    }


    public HttpServletRequest getRequest() {
        return request;
    }

    public HttpServletResponse getResponse() {
        return response;
    }

    public HttpSession getSession() {
        return session;
    }


}

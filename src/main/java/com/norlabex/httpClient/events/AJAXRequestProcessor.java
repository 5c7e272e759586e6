package com.norlabex.httpClient.events;

import com.norlabex.common.bpd.base.Platform;
import com.norlabex.common.channel.ISessionState;
import com.norlabex.common.channel.web.properties.WebClientProperties;
import com.norlabex.common.client.grasp.CLIENT_LOG_MESSAGE_Transportable;
import com.norlabex.common.client.grasp.COMMAND_Transportable;
import com.norlabex.common.client.grasp.Transportable;
import com.norlabex.common.client.json.JSONArray;
import com.norlabex.common.client.json.JSONUtil;
import com.norlabex.common.comms.ILogicalSessionMapperListener;
import com.norlabex.common.comms.IResponseUpdater;
import com.norlabex.common.comms.ISendCommandDescriptorsList;
import com.norlabex.common.comms.IServerPushController;
import com.norlabex.common.comms.IUniversalController;
import com.norlabex.common.comms.SendCommandDescriptorList;
import com.norlabex.common.comms.event.IEvent;
import com.norlabex.common.util.DecimalFormatUtil;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.httpClient.cache.IClientLogger;
import com.norlabex.httpClient.cache.IPageUnloadExpiryService;
import com.norlabex.httpClient.cache.IPushTokenManager;
import com.norlabex.httpClient.comms.AcceptorUtils;
import com.norlabex.httpClient.comms.ProcessWindows;
import com.norlabex.httpClient.exceptions.ProcessingException;
import com.norlabex.httpClient.utils.HttpServletRequestInfo;
import com.norlabex.httpClient.utils.HttpTrafficCalculator;
import com.norlabex.httpClient.utils.MultipartJSON;
import com.norlabex.httpClient.utils.PushThreadRegistry;
import com.norlabex.systemProperties.SystemProperties;

import java.io.IOException;
import java.util.Date;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * AJAXRequestProcessor
 * <p>
 * Handles full-cycle processing of an AJAX request.<br>
 *
 *
 */
public class AJAXRequestProcessor extends AJAXProcessor implements IAJAXRequestProcessor, IResponseUpdater
{
    /* incoming http objects */
    private final HttpServletRequest request;
    private final HttpServletResponse response;
    private final String windowID;

    /* session attributes */
    private final IUniversalController controller;

    private JSONArray jsonArray;
    /**
     * Written in canContinue under the monitor but read without it in processClientEventRequest.
     * Volatile makes that unlocked read see the latest value. The flag is never reset, so once
     * set, every later waitForResponse returns at once.
     */
    private volatile boolean notified = false;

    //lazy create
    private JSONUtil utilInstance;
    private HttpServletRequestInfo requestInfoInstance;
    private String name;
    private String sessionID;
    private final String TRAFFIC_PREFIX = "AJAXRequestProcessor Traffic: ";

    /**
     * Allocates a new <code>AJAXRequestProcessor</code>.
     *
     * @param request  the <code>HttpServletRequest</code> traffic associated with this ajax request.
     *
     * @param response the <code>HttpServletResponse</code> object used for this Ajax request.
     *
     * @param windowID the id of the window the request belongs to.
     */
    public AJAXRequestProcessor(HttpServletRequest request, HttpServletResponse response, String windowID)
    {
        // request.getSession() creates a session when the request has none, so the superclass
        // always receives one.
        super(request.getSession());
        this.request = request;
        this.response = response;
        this.windowID = windowID;

        // Null when the session holds no controller, for example after
        // cleanUpSessionWithoutInvalidating removed it. Every processing path checks for this and
        // returns early.
        controller = (IUniversalController)session.getAttribute("controller");
        
        // Captured on the constructing thread. Used as the log tag and as the PushThreadRegistry
        // key, so it must stay the same for the life of a push.
        name = Thread.currentThread().getName();

        // The thread name is extended by the session id for logging
        if(controller != null) {
	        sessionID = controller.getSessionID();
	        // For example, thread "worker-3" with session id "s42" gives "worker-3#s42".
	        name += "#" + sessionID;
        }
    }

    /**
     * Stays 0 until processRequest stores the wall-clock time in milliseconds.
     */
    private long startTime = 0;

    public long getStartTime()
    {
        return startTime;
    }

    public void setStartTime(long t)
    {
        startTime = t;
    }

    /**
     * Releases a thread blocked in waitForResponse. The flag is set under the same monitor, so a
     * call that comes before the wait is not lost: the waiter sees the flag and skips wait().
     */
    public synchronized void canContinue()
    {
        notified = true;
        notify();
    }

    public IUniversalController getUniversalController()
    {
        return controller;
    }

    public HttpServletRequest getRequest()
    {
        return request;
    }

    public HttpServletResponse getResponse()
    {
        return response;
    }

    public HttpSession getSession()
    {
        return session;
    }

    /**
     * Invalidates the whole HTTP session, not just this request.
     */
    public void releaseSession()
    {
        session.invalidate();
    }

    /**
     * When the user has logged in in more than one browser, only the Push Thread from the browser holding
     * a valid push token may proceed. Others are rejected with a 498 error.
     * @param jsonArray
     * @return true if the push token of the request is not valid and the request was rejected.
     */
    boolean handlePushRequestSpam(JSONArray jsonArray)
    {
        // With no session the request is not rejected, and the push goes on.
        boolean handledSpam = false;
        if (session != null)
        {
            ISessionState sessionState = (ISessionState)session.getAttribute("SessionState");
            IPushTokenManager tokenValidator = sessionState.getPushTokenManager();
            String pushToken = jsonArray.getPushToken();
            if (!tokenValidator.isValidPushToken(pushToken))
            {
                try 
                {
                    // Once the token check fails, the request counts as handled even if sendError
                    // throws. The caller stops in either case.
                    response.sendError(498);
                }
                catch (IOException e) 
                {
                    ShipsLog.out.asWarning(e);
                }
                handledSpam = true;
            }
        }
        return handledSpam;
    }

    /**
     * Process the Push Request
     *
     * @param jsonArray the JSON array for the request
     */
    void processPushRequest(JSONArray jsonArray)
    {
        // getSession(false) does not create a session. A session invalidated after construction
        // therefore ends the push here, without a response body.
        if (request.getSession(false) == null || controller == null ) {
            ShipsLog.out.asDebug("Push Thread", name, "{0} stale quietly relieved from duty.");
            return;            
        }
        
        IServerPushController pushController = controller.getServerPushController();
        
        // Push requests from other logins of the same user are rejected.
        if ( handlePushRequestSpam(jsonArray) )
        {
            ShipsLog.out.asDebug("Push Thread", name + " " + request.getQueryString(), "{0} arriving from a different browser instance deflected");
            return;
        }

        if (pushController != null) {
            pushController.releasePushThread();
            // The registry entry exists only while withdrawPushDescriptors runs. The finally block
            // removes it even if that call throws.
            PushThreadRegistry.register(name);
            try {
                // Blocks until withdrawPushDescriptors returns.
                pushController.withdrawPushDescriptors(this);
            } finally {
                PushThreadRegistry.unregister(name);
            }
        }
        else {
            //No push controller: the push thread can be quietly relieved
            ShipsLog.out.asDebug("Push Thread Controller ", name, "{0} stale quietly relieved from duty.");
        }
    }

    /**
     * Returns the command descriptors to the client.
     *
     * @param commandDescriptors returned from withdrawPushDescriptors
     */
    public void sendResponse(ISendCommandDescriptorsList commandDescriptors, ISendCommandDescriptorsList redepositedCommandDescriptors)
    {
        ISessionState sessionState = (ISessionState)session.getAttribute("SessionState");
        try
        {
            Platform platform = MultipartJSON.retrievePlatform(request);
            processCommandDescriptors(commandDescriptors, redepositedCommandDescriptors, this, platform); //Send commandDescriptors to browser
            // Cleared only when processCommandDescriptors returns without an IOException. A failed
            // send sets it to true below.
            sessionState.setSendingToClientFailed(false);
        }
        catch (java.io.IOException e)
        {
            //Sending failed, keep the descriptors for a later push request
            controller.getServerPushController().redepositPushDescriptors(commandDescriptors);
            sessionState.setSendingToClientFailed(true);
            ShipsLog.out.asDebug(e);
            ShipsLog.out.asDebug("Push Thread", name, "Push thread {0} cancelled by Browser.");
        }
    }

    /**
     * Get the Session State
     *
     * @return ISessionState
     */
    private ISessionState getSessionState() {
        return (ISessionState)session.getAttribute("SessionState");
    }

    /**
     * Process the Client Event Request.  Receive events from browser, give processed descriptors to sendResponse.
     *
     * @param jsonArray
     * @throws ProcessingException
     */
    void processClientEventRequest(JSONArray jsonArray) throws ProcessingException
    {

        if (controller == null ) {
            ShipsLog.out.asDebug("Push Thread", name, "{0} already ended");
            return;            
        }

        // The cookie event is skipped whenever any command in a code 14 message is 130 or 131.
        boolean containsAffirmation = containsAffirmation(jsonArray);

        if (!containsAffirmation)
        {
            sendCookieEvents();
        }

        IEvent event = AJAXEventFactory.createEvent(this, jsonArray);

        int messageType = jsonArray.getCode();
        AJAXDisablingEventUtil.setSessionStateProcessingDisablingEvent(true, event, session);
        
        // The focus event is processed before the event is handed to the controller
        AJAXFocusEventUtil.getInstance().process(event, session);
        // The controller may call canContinue during this call. In that case notified is already
        // true and no wait happens.
        controller.handleClientEvent(event);

        if (!notified)
        {
            /*
             * No response has been sent yet, so wait for it, unless the message is of type 153
             * or a command message whose commands are all 130 or 131.
             */
            if( messageType != 153 && messageType != 14 ) {
                // Marking AJAX request as having made a server call
                session.setAttribute("serverPushRefresh", Boolean.FALSE);
                waitForResponse();
            }
            else if( messageType == 14 ) {
                // waitForResponse runs once for each command that is neither 130 nor 131. After
                // the first wake-up, notified stays true, so later calls return immediately.
                Transportable transportables[] = jsonArray.getTransportables();

                for (int i = 0; i < transportables.length; i++)
                {
                    COMMAND_Transportable cmdTrans = (COMMAND_Transportable)transportables[i];
                    if( cmdTrans.getCommandID() != 131 &&
                        cmdTrans.getCommandID() != 130 ) {

                        // Marking AJAX request as having made a server call
                        session.setAttribute("serverPushRefresh", Boolean.FALSE);
                        waitForResponse();
                    }
                }
            }
        }

        // Runs only after any response wait. This is where the markedForExpiry flag set by command
        // 714 takes effect.
        sessionCleanUp();
    }

    /**
     * Session clean up
     */
    private void sessionCleanUp() {
        // Compared by identity, so the attribute must hold the Boolean.TRUE constant. Suspension
        // only clears session objects; expiry also invalidates the session.
        if (session.getAttribute("markForSuspension") == Boolean.TRUE) {
            cleanUpSessionWithoutInvalidating();
        } else if (session.getAttribute("markedForExpiry") == Boolean.TRUE) {
            cleanUpSessionWithoutInvalidating();
            session.invalidate();
        }
    }

    /**
     * Clear all process windows and remove old session related objects
     * Do not invalidate sessions in here
     */
    private void cleanUpSessionWithoutInvalidating() {
        ProcessWindows processWindows = (ProcessWindows) session.getAttribute("ProcessWindows");
        // The ProcessWindows attribute must be present here; a null value throws
        // NullPointerException.
        processWindows.clearProcessWindows();
        session.removeAttribute("lastPageBuilder");
        session.removeAttribute("LastActiveProcessWindow");
        // Once removed, later requests on this session see a null controller and return early.
        session.removeAttribute("controller");
        session.removeAttribute("SessionState");

        // Clean up and remove the logical session mapping listener explicitly
        ILogicalSessionMapperListener listener = (ILogicalSessionMapperListener) session.getAttribute("LogicalSessionMappingListener");
        if ( listener != null)
        {
            // cleanUp runs while the listener is still bound to the session.
            listener.cleanUp(session);
            session.removeAttribute("LogicalSessionMappingListener");
        }
    }

    /**
     * Checks whether the message is a command message that contains a command with id 131 or 130.
     */
    boolean containsAffirmation(JSONArray jsonArray)
    {
        boolean containsAffirmation = false;
        int messageType = jsonArray.getCode();
        // Only code 14 messages can match. Their transportables are all cast to
        // COMMAND_Transportable, so any other type throws ClassCastException.
        if (messageType == 14)
        {
            Transportable transportables[] = jsonArray.getTransportables();

            for (int i = 0; i < transportables.length; i++)
            {
                COMMAND_Transportable command = (COMMAND_Transportable)transportables[i];
                if (command.getCommandID() == 131
                    || command.getCommandID() == 130)
                {
                    containsAffirmation = true;
                    return containsAffirmation;
                }
            }
        }
        return containsAffirmation;
    }

    /**
     * Sends the cookies of the request to the controller as a cookie event.
     */
    void sendCookieEvents()
    {
        // The servlet API returns null when the request has no cookies; then no cookie event is
        // sent.
        javax.servlet.http.Cookie[] cookies = request.getCookies();
        if (cookies != null)
        {
            IEvent event = AJAXEventFactory.createCookieEvent(this, cookies);
            controller.handleClientEvent(event);
        }
    }

    /**
     * Process the JSON array - either process the Client Events from browser or push request processing - both can either be
     * called the sendResponse to send the events back to the browser
     * @param jsonArray
     * @throws ProcessingException
     */
    void processJSONArray(JSONArray jsonArray) throws ProcessingException
    {
        int code = jsonArray.getCode();
        if (code == 14)
        {
            Transportable transportables[] = jsonArray.getTransportables();
            // Only the first command picks the branch, so a code 14 message must carry at least
            // one transportable.
            COMMAND_Transportable command = (COMMAND_Transportable)transportables[0];
            switch (command.getCommandID())
            {
                case 730:
                	// The two command arguments are stored as a custom container property before
                	// the usual event processing.
                	getSessionState().putCustomContainerPropertyObject(command.CommandCharArg, command.CommandCharArg2);
                	processClientEventRequest(jsonArray);
                	break;

                case 713:
                {
                    processPushRequest(jsonArray);
                    break;
                }
                case 670:
                {
                    // 670 never reaches the controller. It is answered at once with two empty
                    // descriptor lists.
                    if (WebClientProperties.alertOnServerError() ) {
                        session.setAttribute("ajaxServerError", command.CommandCharArg);
                    }

                    ShipsLog.out.asDebug("Push Thread", name, "{0} received a ping transportable.");
                    sendResponse(new SendCommandDescriptorList( ), new SendCommandDescriptorList( ) );
                    break;
                }
                case 714:
                {
                    ShipsLog.out.asDebug("Received AJAX Session Expired command - marking " + name + " for expiry");
                    // Set before processClientEventRequest so that its closing sessionCleanUp
                    // clears and invalidates the session.
                    session.setAttribute("markedForExpiry", Boolean.TRUE);
                    processClientEventRequest(jsonArray);
                    break;
                }

                case 732: 
                {
                    processPageUnloadExpiryRequest(command);
                    break;
                }

                default:
                {
                    processClientEventRequest(jsonArray);
                    break;
                }
            }
        }
        else if (code == 178)
        {
            // Client logs never reach the controller. A blank response is sent even when no logger
            // exists.
            processClientLogs(jsonArray);
            sendBlankResponse();
        }
        else
        {
            processClientEventRequest(jsonArray);
        }
    }

    /**
     * Add the clientlogs sent by the browser to the log file
     * 
     * @param jsonArray
     */
    private void processClientLogs(JSONArray jsonArray)
    {
        Transportable[] transportables = jsonArray.getTransportables();
        IClientLogger clientLogger = AcceptorUtils.getClientLogger(request);
        
        if(clientLogger == null) {
            return; 
        }

        IClientLogger sharedClientLogger = AcceptorUtils.getInstance().getSharedClientLogger();

        for(Transportable t : transportables) {
            CLIENT_LOG_MESSAGE_Transportable logMessage = (CLIENT_LOG_MESSAGE_Transportable) (Object) t;

            // The time is parsed as milliseconds since the epoch. A non-numeric value throws
            // NumberFormatException and drops the remaining entries.
            Date timestamp = new Date(Long.parseLong(logMessage.getTime()));
            String source = logMessage.getSource();

            clientLogger.log(timestamp, logMessage.getLevel(), source, logMessage.getMessage(), sessionID);
            if(sharedClientLogger != null) {
            	sharedClientLogger.log(timestamp, logMessage.getLevel(), source, logMessage.getMessage(), sessionID);
            }
        }
    }

    /**
     * Any exception is swallowed, such as a missing SessionState after cleanup. The caller
     * therefore never fails on a blank response.
     */
    void sendBlankResponse() {
        try {
            sendResponse( new SendCommandDescriptorList( ), new SendCommandDescriptorList( ) );
        }
        catch (Exception e)
        {
            ShipsLog.out.asDebug("Session in invalid state. Will not send response to Client");
        }
    }

    /**
     * Every false path has already sent a blank response, so the caller only needs to return. The
     * checks run in order: missing controller, expiry already started, then missing service or
     * invalid requested session id.
     */
    boolean shouldProcessPageUnloadExpiryRequest() {
        IUniversalController uc = (IUniversalController)session.getAttribute("controller");

        if (uc == null) {
            sendBlankResponse();
            return false;
        }
    
        IPageUnloadExpiryService expiryService = (IPageUnloadExpiryService)session.getAttribute("PageUnloadExpiryService");        
    
        if (expiryService != null) {
            if (expiryService.hasInitiatedSessionExpiration() == true) {
                sendBlankResponse();
                return false;
            }
        }
    
        if (expiryService == null || request.isRequestedSessionIdValid() == false) {
            sendBlankResponse();
            return false;
        }

        return true;
    }

    void processPageUnloadExpiryRequest(COMMAND_Transportable command) {
        if (shouldProcessPageUnloadExpiryRequest() == false) {
            return;
        }

        ISessionState sessionState =
            (ISessionState)session.getAttribute("SessionState");
    
        IPageUnloadExpiryService expiryService =
            (IPageUnloadExpiryService)session.getAttribute("PageUnloadExpiryService");                
    
        // Boolean.valueOf is true only for "true", ignoring case. Null or any other text takes the
        // cancel path.
        boolean shouldExpire = Boolean.valueOf(command.CommandCharArg2);
        String redirectUrl = sessionState.getPlatformConfiguration().consumeRedirectUrl();
        // A pending redirect URL suppresses scheduling and leads to cancel instead.
        if (redirectUrl != null) {
            ShipsLog.out.asDebug("Application induced redirect instructed. Will not schedule expiry timer");
        }
        
        if (shouldExpire == true && redirectUrl == null) {
            int expiryTime = WebClientProperties.getOnPageUnloadTimeout(sessionState);
            ShipsLog.out.asDebug("SCHEDULED session " + name + " for expiry in " + expiryTime + " millis");
            expiryService.scheduleSessionExpiry(expiryTime, getSession());
        } else {
            ShipsLog.out.asDebug("CANCELLED expiry for session " + name);
            expiryService.cancel(getSession());
        }
    
        // Every path that gets past the checks above ends with a blank response.
        sendBlankResponse();
    }
    /**
     * Process AJAX request - for non-push request redirects to processClientEventRequest to send PageChildFrame to browser
     *
     * @throws ProcessingException
     */
    public void processRequest() throws ProcessingException
    {

        // Compared with equals against the string "true", so a Boolean attribute never matches. A
        // recovering session gets 205 and its body is not read.
        if ("true".equals(session.getAttribute("RECOVERING"))) {
            response.setStatus(HttpServletResponse.SC_RESET_CONTENT);
            return;
        }

        setStartTime(System.currentTimeMillis());
        long bytesReceived = 0;
        boolean isTrafficLoggingEnabled = HttpTrafficCalculator.getIsLoggingEnabled();

        if(isTrafficLoggingEnabled){
            // calculate size of received header and request URL
            bytesReceived += HttpTrafficCalculator.getRequestURLSize(request) +
                             HttpTrafficCalculator.getRequestHeaderSize(request);
        }

        JSONUtil jsonUtil = getJSONUtil();
        String jsonText = null;
        try {
            String requestURI = request.getRequestURI();
            ShipsLog.out.asDebug(name + ": Attempting to extract jsonText from request " + requestURI);
            jsonText = jsonUtil.extractBody(request);
            ShipsLog.out.asDebug(name + ": Completed extraction of jsonText from request " + requestURI);

            if(isTrafficLoggingEnabled){
                // calculate size of received body
                // Java character is 2 bytes and we do not consider http compression.
                bytesReceived += (jsonText.length() << 1);
                // For example, 400 bytes of URL and headers plus a 1,500-character body logs 3,400
                // bytes.
                ShipsLog.kernel.asInfo(TRAFFIC_PREFIX + DecimalFormatUtil.formatWithThousandsSeparator(bytesReceived) + " bytes received.");
            }
        } catch (Exception e) {
            // Any failure while reading the body is answered with status 667, and processing
            // stops.
            ShipsLog.out.asError("Client connection closed: " + e.getMessage()
                    + name + getRequestInfo().getRichRequestURI(request));
            setResponseForAJAXError(session, response);
            return;
        }

        JSONArray fromJSON = jsonUtil.fromJSON(jsonText);
        jsonArray = fromJSON;
        // A null result means the text could not be parsed. The raw text is logged with the error.
        if (jsonArray == null)
        {
         ShipsLog.out.asError(name + " Could not create valid jsonArray from received jsonText ... "+  getRequestInfo().getRichRequestURI(request) + "\n" + jsonText);
            setResponseForAJAXError(session, response);
            return;
        }

        // The token is checked before dispatch, so a request from a stale page never reaches the
        // controller.
        if (!isValidPageToken(jsonArray.getPageToken()))
        {
            handleInvalidPageToken(jsonArray);
            return;
        }

        processJSONArray(jsonArray);
    }

    /**
     * Static so it can run without an instance. The session is marked only when server-error
     * alerts are enabled and a session exists.
     */
    public static void setResponseForAJAXError(HttpSession httpSession, HttpServletResponse httpServletResponse) {
        try {
            if (WebClientProperties.alertOnServerError() && httpSession != null) {
                httpSession.setAttribute("ajaxServerError", "667");
            }
            httpServletResponse.sendError(667);
        } catch (IOException e1) {
            ShipsLog.out.asError("Server could not send a 667 error! " + e1.getMessage());
        }
    }

    private boolean isValidPageToken(String requestPageToken)
    {
        // A missing token or a missing SessionState counts as invalid.
        if (requestPageToken == null)
        {
            return false;
        }

        ISessionState sessionState = (ISessionState)session.getAttribute("SessionState");
        if (sessionState == null)
        {
            return false;
        }

        return sessionState.isValidPageToken(requestPageToken);
    }

    /**
     * Handles requests by clients whose page token is not valid anymore.  Push requests get
     * a blank response; other requests get a 409, after the session has been invalidated
     * if the property webClient.invalidPageTokenAction is set to INVALIDATE_SESSION.
     */
    private void handleInvalidPageToken(JSONArray jsonArray)
    {
        // A push with a stale token gets an empty response, not a 409.
        if (isPushRequest(jsonArray))
        {
            //returning an empty response is the easiest way to handle push requests.
            sendBlankResponse();
            return;
        }
        ShipsLog.out.asWarning("Recieved Ajax request with an invalid page token");

        String action = SystemProperties.getValue("webClient.invalidPageTokenAction");

        // Any other value, including an unset property, leaves the session alive.
        if ("INVALIDATE_SESSION".equalsIgnoreCase(action))
        {
            request.getSession().invalidate();
        }


        try
        {
            response.sendError(HttpServletResponse.SC_CONFLICT);
        }
        catch (IOException e)
        {
            ShipsLog.out.asError(e);
        }
    }

    private boolean isPushRequest(JSONArray jsonArray)
    {
        if (jsonArray.getCode() == 14)
        {
            Transportable transportables[] = jsonArray.getTransportables();
            // Like processJSONArray, this reads only the first command and expects at least one
            // transportable.
            COMMAND_Transportable command = (COMMAND_Transportable)transportables[0];
            if (command.getCommandID() == 713)
            {
                return true;
            }
        }
        return false;
    }

    HttpServletRequestInfo getRequestInfo() {
        // Fetched on first use; setRequestInfo can replace it beforehand.
        if (requestInfoInstance == null) {
            requestInfoInstance = HttpServletRequestInfo.getInstance();
        }
        return requestInfoInstance;
    }

    JSONUtil getJSONUtil() {
        if (utilInstance == null) {
            utilInstance = JSONUtil.getInstance();
        }
        return utilInstance;
    }

    /**
     * Replaces the JSON util instance.
     * @param  JSONutil the JSON util instance
     */
    void setJSONUtilInstance(JSONUtil JSONutil)
    {
        this.utilInstance = JSONutil;
    }  

    /**
     * Replaces the RequestInfo instance.
     * @param  requestInfoInstance the RequestInfo instance
     */
    void setRequestInfo(HttpServletRequestInfo requestInfoInstance)
    {
        this.requestInfoInstance = requestInfoInstance;
    }  

    /**
     * Wait for the response
     *
     * @throws ProcessingException
     */
    private synchronized void waitForResponse() throws ProcessingException
    {
        // Checked while holding the monitor that canContinue also needs. The flag therefore cannot
        // be set between this check and wait().
        if (!notified)
        {
            try
            {
                ShipsLog.out.asDebug(name + " AJAXRequestProcessor.waitForResponse waiting");
                wait();
            }
            catch (InterruptedException ie)
            {
                throw new ProcessingException("Unexpected exception! Nested exception is:\n" + ie);
            }
        }
    }

    public long getEventInteractionID() {
        return AcceptorUtils.getEventInteractionID(request);
    }

    public String getWindowID() {
        return windowID;
    }
}

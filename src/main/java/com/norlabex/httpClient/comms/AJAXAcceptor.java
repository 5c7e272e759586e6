package com.norlabex.httpClient.comms;

import com.norlabex.common.bpd.base.Platform;
import com.norlabex.common.bpd.base.PlatformsTable;
import com.norlabex.common.channel.ISendCommandDescriptor;
import com.norlabex.common.channel.ISessionState;
import com.norlabex.common.channel.platform.PlatformIdentifier;
import com.norlabex.common.client.grasp.COMMAND_Transportable;
import com.norlabex.common.client.grasp.Transportable;
import com.norlabex.common.client.grasp.TransportableFactory;
import com.norlabex.common.comms.ISendCommandDescriptorsList;
import com.norlabex.common.comms.SendCommandDescriptor;
import com.norlabex.common.comms.SendCommandDescriptorList;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.httpClient.cache.IClientLogger;
import com.norlabex.httpClient.cache.IPageUnloadExpiryService;
import com.norlabex.httpClient.common.AJAXSharedClientLogger;
import com.norlabex.httpClient.common.IServletContextAttributes;
import com.norlabex.httpClient.comms.httpExceptionHandler.HttpExceptionHandlerFactory;
import com.norlabex.httpClient.events.AJAXRequestProcessor;
import com.norlabex.httpClient.events.IAJAXRequestProcessor;
import com.norlabex.httpClient.events.RequestProcessor;
import com.norlabex.httpClient.utils.HttpServletRequestInfo;
import com.norlabex.httpClient.utils.IJSONEncoder;
import com.norlabex.httpClient.utils.MultipartJSON;
import com.norlabex.systemProperties.ISystemProperties;
import com.norlabex.systemProperties.SystemProperties;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * This servlet dispatches request events from client sessions.
 */
public class AJAXAcceptor extends HttpServlet 
{
	private static final long serialVersionUID = 2154150654055465924L;

	HttpExceptionHandlerFactory factory;
	/**
	 * Null when no platforms table was registered at init. getPlatform retries the lookup on later
	 * requests.
	 */
	PlatformIdentifier platformIdentifier;


	/**
	 * Initialises the exception handler factory, used for demarcating between exceptions
	 * to be passed back to the client and internal exceptions requiring system-assisted
	 * recovery and handling.
	 */
	public void init() throws ServletException
	{
		this.factory = new HttpExceptionHandlerFactory();

		PlatformsTable platformsTable = (PlatformsTable) getServletContext().getAttribute(IServletContextAttributes.PLATFORMS_TABLE);
		if (platformsTable != null) {
			this.platformIdentifier = createPlatformIdentifier(platformsTable);
		}

		//Setup logger if enabled.
		ISystemProperties prop = SystemProperties.getInstance();
		// The shared logger exists only when this property is true. destroy closes it only if one
		// was installed.
		if (prop.getValueAsBoolean("webClient.ajax.ServerSideLogging.CombinedLog.enabled")) {
			String messagePattern = prop.getValue("webClient.ajax.ServerSideLogging.CombinedLog.messageLayout");
			IClientLogger sharedClientLogger = new AJAXSharedClientLogger(messagePattern);
			AcceptorUtils.getInstance().setSharedClientLogger(sharedClientLogger);
		}
	}

	public void destroy(){

		// The logger is held by the AcceptorUtils singleton rather than by this servlet, so it is
		// closed explicitly before the servlet shuts down.
		IClientLogger sharedLoggerRef = AcceptorUtils.getInstance().getSharedClientLogger();
		if (sharedLoggerRef != null) {
			sharedLoggerRef.close();
		}

		super.destroy();
	}
	
	/**
	 * HTTP GET handler that displays a small status page indicating that the AJAX
	 * acceptor is running.
	 */	
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException 
    {
		request.setCharacterEncoding("UTF-8");
		sendStatusPage(response);
	}

	/**
	 * Handles a session marked for page unload expiration.
	 * @param request
	 * @param response
	 * @param session
	 * @return <code>true</code> if the session was marked for expiry and a response has been sent
	 * @throws IOException
	 */
	boolean handlePageUnloadExpiration(HttpServletRequest request, HttpServletResponse response, HttpSession session)
		throws IOException
	{
		// Returns true in both branches, so the caller writes nothing more once a session is
		// marked for page-unload expiry.
		boolean hasSessionExpired = false;

		IPageUnloadExpiryService expiryService =
			(IPageUnloadExpiryService) session.getAttribute("PageUnloadExpiryService");
		if (expiryService != null && expiryService.isMarkedForExpiry()) {
			// Only the first request after marking starts the expiration and gets command 732.
			// Later ones get an empty command list.
			if (!expiryService.hasInitiatedSessionExpiration()) {
				expiryService.initiateSessionExpiration();

				// From this time onwards, the session is doomed for expiration
				ShipsLog.out.asDebug("AJAX Acceptor encountered session marked for page unload expiry. Aborting....");
				sendPageUnloadSessionExpiredCommand(request, response);
			} else {
				sendBlankResponse(request, response);
				// IMPORTANT: do not perform any session-dependent operations from here onwards as the session
				// is no longer valid!
				ShipsLog.out.asDebug("AJAX Acceptor encountered session that is already in the process of expiration. Ignoring....");
			}
			hasSessionExpired = true;
		}
		return hasSessionExpired;
	}

    /**
     * Specialised HTTP POST handler that dispatches the HTTP request to the next most suitable
     * AJAX request handler.
     * 
     * Suspended, expired or timed-out sessions are answered with the corresponding command;
     * otherwise the created AJAX request processor processes the request.
     */	
	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException 
    {
    	// Must come before any parameter is read, or it has no effect on how parameters are
    	// decoded.
    	request.setCharacterEncoding("UTF-8");
    	// Does not create a session. A missing one continues to the session-expired branch below.
    	HttpSession session = request.getSession(false);
    	boolean nullSession = false;
    	// This is not supposed to happen. The client is talking to the server without an HTTP session.
    	if (session == null){
        	nullSession = true;
    		ShipsLog.out.asError("AJAX Acceptor has not found an associated HttpSession. Aborting...." + HttpServletRequestInfo.getInstance().getRichRequestURI(request));
    	}
    	
    	ISessionState sessionState = null;
    	/* A session has been found. */
    	if (session != null) {
			sessionState = (ISessionState) session.getAttribute("SessionState");
				/* Prior to this current request, an SFC explicitly requested retention of all displayed forms in current session. */
			if (sessionState != null && sessionState.shouldRetainAllDisplayedForms()) {
				IAJAXRequestProcessor requestProcessor = createRequestProcessor(request, response);
				requestProcessor.getSession().setAttribute("markForSuspension", Boolean.TRUE);
				sendCommand(requestProcessor, 743);
				RequestProcessor rp = (RequestProcessor) session.getAttribute("processor");
				rp.releaseSession(session);
				return;
			}
    	}

    	IAJAXRequestProcessor requestProcessor = createRequestProcessor(request, response);
    	// Identity comparison: only the canonical Boolean.TRUE instance counts as suspended. An
    	// equal but distinct Boolean does not.
    	boolean sessionSuspended = requestProcessor.getSession().getAttribute("markForSuspension") == Boolean.TRUE;
        if (sessionSuspended)
        {
        	// Suspension is handled before the timeout and page-unload checks.
        	sendCommand(requestProcessor, 743);
            return;
        }
    	// session terminated due to kernel timeout? - return session expired page
    	if (nullSession || isKernelSessionTimedOut(session)){
            /*
                If there is a need to force a forms logoff when a session times out
                then we set the "markedForExpiry" flag on the session.
             */
            if (SystemProperties.getValueAsBoolean("Kernel.sessionTimeout.showExpiredPage"))
            {
                // The expiry mark is optional, but command 714 is sent either way.
                requestProcessor.getSession().setAttribute("markedForExpiry", Boolean.TRUE);
            }
			sendSessionExpiredCommand(requestProcessor);			
    	} else {
   			// Checked only for live sessions. When it returns true, the response has already been
   			// written.
   			if (handlePageUnloadExpiration(request, response, session)) {
   				return;
			}

    		try{
    			requestProcessor.processRequest();
    		} catch (Exception e)
        	{
    			ShipsLog.out.asError("AJAX request processor exited abnormally. Aborting.... " + HttpServletRequestInfo.getInstance().getRichRequestURI(request));
    			ShipsLog.out.asError(e);
    			// Processing errors are logged and turned into an AJAX error response instead of
    			// reaching the container.
    			AJAXRequestProcessor.setResponseForAJAXError(session, response);
        	}
    	}
    	
    }

	/**
	 * Hook method used for checking the status of the session when trying to determine whether the request should be
	 * processed.
	 * @param session the associated HttpSession
	 * @return If the Ships kernel session is dead/null return true, otherwise return false
	 */
	protected boolean isKernelSessionTimedOut(HttpSession session)
	{
	   // Hook so that subclasses can replace the kernel timeout check.
	   return AcceptorCommon.isKernelSessionTimedOut(session);
	}

    /**
     * Factory method for creating a valid AJAX request processor based on the supplied HTTP request.
     * @param request The HTTP request 
     * @param response The HTTP response
     * @return A {@link IAJAXRequestProcessor} for handling AJAX requests
     */
    IAJAXRequestProcessor createRequestProcessor(HttpServletRequest request, HttpServletResponse response)
    {
    	// Null when the request has no "window" parameter. It is passed on unchanged.
    	String windowID = request.getParameter("window");
    	return new AJAXRequestProcessor(request, response, windowID);
    }
    
    /**
     * Creates a command of the specified type.
     * @param commandType Type of the required command.
     * @return An array of Transportable objects
     */
    Transportable[] createCommand(int commandType)
    {
        // Both factory calls must use the same type code, because the created object is cast to
        // COMMAND_Transportable and stored in this one-element array.
        Transportable[] transportables = TransportableFactory.newTransportableArray(14, 1);
        COMMAND_Transportable command = (COMMAND_Transportable) TransportableFactory.newTransportable(14);
        command.CommandID = commandType;
        transportables[0] = command;
        return transportables;
    }

    /**
     * Creates a command that indicates the current HTTP session has expired.
     * @return An array of Transportable objects corresponding to the 
     * session expired command.
     */
    Transportable[] createSessionExpiredCommand()
    {
        // Same code as sendSessionExpiredCommand. The two must stay in step.
        return createCommand(714);
    }

    PlatformIdentifier createPlatformIdentifier(PlatformsTable platformsTable)
    {
        return new PlatformIdentifier(platformsTable);
    }
    
    Platform getPlatform(HttpServletRequest request)
    {
        Platform platform = null;
        String agentString = request.getHeader("User-Agent");
        
        // Lazy lookup for when the table appears after init. It is retried on each request until
        // it succeeds, and the platform is null until then.
        if (this.platformIdentifier == null)
        {
            PlatformsTable platformsTable = (PlatformsTable) getServletContext().getAttribute(IServletContextAttributes.PLATFORMS_TABLE);
            if (platformsTable != null) 
            {
                this.platformIdentifier = createPlatformIdentifier(platformsTable);
                platform = this.platformIdentifier.getPlatformForAgentString(agentString);
            }
        } else {
            platform = this.platformIdentifier.getPlatformForAgentString(agentString);
        }
        return platform;
    }

    void sendResponse(IAJAXRequestProcessor requestProcessor, ISendCommandDescriptorsList commandDescriptors) throws IOException
    {
        // The platform may be null when no platforms table is registered.
        IJSONEncoder multipartJSON = MultipartJSON.getInstance(getPlatform(requestProcessor.getRequest()));
        multipartJSON.sendCommandDescriptors(commandDescriptors,requestProcessor);
    }

    void sendBlankResponse(HttpServletRequest request, HttpServletResponse response) throws IOException
    {
        // An empty descriptor list yields a response carrying no commands.
        sendResponse(createRequestProcessor(request, response), new SendCommandDescriptorList());
    }

    void sendCommand(IAJAXRequestProcessor requestProcessor, int commandType) throws IOException
    {
        Transportable[] command = createCommand(commandType);
        // The descriptor is keyed by the command's own code, so the two always agree.
        ISendCommandDescriptor sendCommand = new SendCommandDescriptor (command[0].code(), command);
        ISendCommandDescriptorsList commandDescriptors = new SendCommandDescriptorList();
        commandDescriptors.add(sendCommand);
    	sendResponse(requestProcessor, commandDescriptors);
    }



    /**
     * Notifies the client that the current session has expired.
     * @param requestProcessor The associated request processor,
     * used for sending the session expired command back to
     * the client.
     */
    void sendSessionExpiredCommand(IAJAXRequestProcessor requestProcessor) throws IOException
    {
        sendCommand(requestProcessor, 714);
    }

	void sendPageUnloadSessionExpiredCommand(HttpServletRequest request, 
                                             HttpServletResponse response) throws IOException
	{
        sendCommand(createRequestProcessor(request, response), 732);
    }

   /**
     * Displays a plain HTML page containing the status of the AJAXAcceptor servlet, 
     * to indicate that the servlet is running.
     * @param response The servlet response object.
     */
    void sendStatusPage(HttpServletResponse response) throws IOException
    {
        response.setContentType("text/html");
        // These three headers stop browsers and proxies from caching the status page. An Expires
        // value of 0 counts as already expired.
        response.setHeader("Cache-Control", "no-cache, no-store");
        response.setHeader("Pragma", "no-cache");
        response.setHeader("Expires", "0");
        PrintWriter out = response.getWriter();

        out.println("<html>");
        out.println("<head>");
        out.println("    <title>cPP AJAX Acceptor</title>");
        out.println("    <link rel=\"stylesheet\" href=\"/cPP/css/styles.css\" type=\"text/css\" />");
        out.println("</head>");
        out.println("<body>");
        out.println("<h1> cPP AJAX Acceptor is running</h1>");
        out.println("</body>");
        out.println("</html>");
        out.flush();
        // Closing the writer commits the response, so no headers can be added afterwards.
        out.close();
    }

}

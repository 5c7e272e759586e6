package com.norlabex.httpClient.events;

import com.norlabex.common.bpd.base.PlatformsTable;
import com.norlabex.common.channel.ISessionState;
import com.norlabex.common.channel.configuration.IStandardPage;
import com.norlabex.common.channel.configuration.WebConfigured;
import com.norlabex.common.channel.http.requestTranslator.KernelInitialisation;
import com.norlabex.common.channel.http.requestTranslator.StandardPages;
import com.norlabex.common.channel.http.requestTranslator.TranslationException;
import com.norlabex.common.channel.http.requestTranslator.UnsupportedRequestTypeException;
import com.norlabex.common.channel.platform.Agent;
import com.norlabex.common.channel.platform.IAgent;
import com.norlabex.common.channel.web.properties.WebClientProperties;
import com.norlabex.common.comms.ClientControllerException;
import com.norlabex.common.comms.CommunicationException;
import com.norlabex.common.comms.IBusinessProcessContext;
import com.norlabex.common.comms.IClientController;
import com.norlabex.common.comms.ILogicalSessionMapperListener;
import com.norlabex.common.comms.IUniversalController;
import com.norlabex.common.comms.ServerBusyException;
import com.norlabex.common.comms.UniversalControllerException;
import com.norlabex.common.comms.client.IHttpRequestProcessor;
import com.norlabex.common.comms.event.IEvent;
import com.norlabex.common.util.StringUtils;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.httpClient.cache.IProcessWindow;
import com.norlabex.httpClient.cache.SessionState;
import com.norlabex.httpClient.comms.AcceptorUtils;
import com.norlabex.httpClient.comms.ProcessWindow;
import com.norlabex.httpClient.comms.ProcessWindows;
import com.norlabex.httpClient.comms.SingleLogicalHttpSessionCleanupListener;
import com.norlabex.httpClient.comms.UnifiedAcceptorSessionMap;
import com.norlabex.httpClient.exceptions.ProcessingException;
import com.norlabex.httpClient.security.Authorisation;
import com.norlabex.httpClient.security.Authorisations;
import com.norlabex.httpClient.security.Credentials;
import com.norlabex.httpClient.utils.PageUnloadExpiryServiceFactory;
import com.norlabex.systemProperties.SystemProperties;

import java.io.IOException;
import java.io.OutputStream;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Handles one HTTP request from start to finish. The servlet thread that calls processRequest
 * stays blocked in waitForResponse until another thread calls canContinue, unless the event is
 * handled locally.
 */
public class RequestProcessor implements IHttpRequestProcessor {

	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}

	public long getStartTime() {
		return startTime;

	}

	boolean sessionReleased = false;

  	// the http servlet request and response objects
	private HttpServletRequest request = null; 
	private HttpServletResponse response = null; 

	// the client session and universal controller, and servlet context
	private HttpSession userSession = null;	
	private IUniversalController controller = null;
	private ServletContext acceptorContext = null;
	private boolean isSOAP = false;
	private boolean sessionReleaseRequired = false;
	private boolean hasBeenProcessed = false;
	private long startTime = 0L;
	private final String handlerName;
	private final boolean expects204;

	/** Constructor.
	 *	@param request	the HttpServletRequest
	 *	@param response	the HttpServletResponse
	 *  @param ctx		the context of the servlet
	 *  @param isSOAP	indicates whether this handler is associated with a SOAP session.
	 */
	public RequestProcessor(HttpServletRequest request, HttpServletResponse response, ServletContext ctx, boolean isSOAP, String handlerName) {
		this.isSOAP = isSOAP;
		this.request = request;
		this.response = response;
		this.acceptorContext = ctx;
		this.handlerName = handlerName;
		String expects204parameter = request.getParameter("expects204");
		// Only the exact, case-sensitive value "true" enables it.
		expects204 = (expects204parameter != null && expects204parameter.equals("true"));
	}

	/** alternative constructor to indicate that this request has already been processed in an earlier
	 * 	processing - ie we are retrying a previously failed attempt.
	 *	@param request	the HttpServletRequest
	 *	@param response	the HttpServletResponse
	 *  @param ctx		the context of the servlet
	 *  @param isSOAP	indicates whether this handler is associated with a SOAP session.
	 * 	@param hasBeenProcessed	a boolean indicating if this request has previously been processed.
	 */
	public RequestProcessor(HttpServletRequest request, HttpServletResponse response, ServletContext ctx, boolean isSOAP, boolean hasBeenProcessed, String handlerName) {
		this(request, response,ctx,isSOAP,handlerName);
		this.hasBeenProcessed = hasBeenProcessed;
	}

	
	/**
	 * Provides a handle to the current HttpServletRequest.
	 * @return returns the current HttpServletRequest if it is available, else null.
	 */
	public HttpServletRequest getHttpServletRequest()
	{
		return request;
	}

	/**
	 * Provides a handle to the current HttpServletResponse.
	 * @return returns the current HttpServletResponse if it is available, else null.
	 */
	public HttpServletResponse getHttpServletResponse()
	{
		return response;
	}

	/** Gets the user's current session.
	 *	@return	the HttpSession object
	 */
	public HttpSession getUserSession() {
		return userSession;
	}

	/** Gets the client controller of the associated universal controller.
	 *	@return	the IClientController object
	 */
	public IClientController getClientController() {
		// This only works after processRequest has set the controller.
		return controller.getClientController();
	}

	/** Gets the servlet context.
	 * 	@return	the ServletContext object
	 */
	public ServletContext getAcceptorContext() {
		return acceptorContext;
	}

	private boolean notified = false;

	/** Indicates that processing may continue.
	 */
	public synchronized void canContinue() {
		// The flag is set under the same monitor that waitForResponse checks. A canContinue that
		// arrives before the wait starts is therefore not lost, and the waiting thread returns at
		// once.
		notified = true;
		notify();
	}

	/** Handles creation of new HttpSession. Sets up the controller for the session and initialises it.
	 */
	private void handleNewSession(IUniversalController usedController) throws ProcessingException, ClientControllerException, UniversalControllerException, ServerBusyException {

		RequestProcessorUtils utilsInstance = RequestProcessorUtils.getInstance();
		// Sets up the controller for the session.
		String authorisationHeader = request.getHeader("Authorization");
		String initialProcessName = KernelInitialisation.determineInitialProcessName( request );
		Credentials credentials = utilsInstance.getCredentials( initialProcessName, authorisationHeader, request );

		controller = utilsInstance.getController(  usedController,
													acceptorContext,
													userSession,
													handlerName,
													credentials.getUsername(),
													request.getRemoteAddr() );

		// Creates the agent.
		IAgent agent=createAgent();
		// The agent must exist before the SessionState, which is built from it.
		userSession.setAttribute("agent", agent);

		// Create a SessionState object, set defaults and put on the HttpSession.
		SessionState sessionState = createSessionState(agent);
		// The controller must already be obtained, because the SessionState takes its session ID.
		sessionState.setSessionID(controller.getSessionID());

		// set the logicalSessionID on the SessionState only if one is already present on the HttpSession
		String logicalSessionID = (String) userSession.getAttribute("LogicalSessionID");
		if (logicalSessionID != null) {
			sessionState.setLogicalSessionID(logicalSessionID);
		}

		// On failure the controller is cleaned up before rethrowing. The new exception carries the
		// original's cause, not the original exception.
		try {
			utilsInstance.initialiseController( agent,
												initialProcessName,
												credentials,
												request,
												controller,
												userSession,
												sessionState, isSOAP);
		} catch (IllegalStateException e) {
			controller.cleanUp();
			throw new IllegalStateException( "Unable to initialise the universalController", e.getCause() );
		}

		// SOAP sessions skip the platform check and process window registration.
		if (!isSOAP) {
			try {
				checkPlatform(agent, initialProcessName);
				setInitialProcessOnProcessWindow(initialProcessName);
			} catch (ClientControllerException e) {
				controller.cleanUp();
				throw e;
			} catch (RuntimeException e) {
				controller.cleanUp();
				throw e;
			}
		}

		// "controller" is stored only after initialisation and the platform checks succeed. After
		// a failure, the next request on this session runs setup again.
		userSession.setAttribute("controller", controller);
		userSession.setAttribute("PageUnloadExpiryService", PageUnloadExpiryServiceFactory.createInstance());
		userSession.setAttribute("LogicalSessionMappingListener", new SingleLogicalHttpSessionCleanupListener());

		if (WebClientProperties.isResizeFromStart()) {
			setScreenResolution(sessionState);
		}
	}
	
	private void setScreenResolution(SessionState sessionState) {

		String sWidth = request.getParameter("sWidth");
		String sHeight = request.getParameter("sHeight");
		// An absent or empty value leaves the size unchanged. A value such as "1024" sets 1024. A
		// non-numeric value makes Integer.parseInt throw NumberFormatException.
		if (sWidth != null && ! sWidth.equals("")) {
			sessionState.setNewBrowserWidth(Integer.parseInt(sWidth));
		}
		if (sHeight != null && ! sHeight.equals("")) {
			sessionState.setNewBrowserHeight(Integer.parseInt(sHeight));
		}
	}

	/** Create an ISessionState object, set some defaults and put it on the HttpSession.
	 */
	private SessionState createSessionState(IAgent agent) {
		// Create a SessionState object, set some defaults and put it on the HttpSession.
		SessionState sessionState = new SessionState(agent, controller);
		userSession.setAttribute("SessionState", sessionState);
		String serverName = request.getServerName();
		// The port is stored as text, for example 8080 becomes "8080".
		String serverPort = request.getServerPort() + "";
		sessionState.setKernelHost(serverName);
		sessionState.setKernelPort(serverPort);
		sessionState.setPlatformConfiguration(new WebConfigured());

		return sessionState;
	}

	
	/** wrapper for agent creation so it can be overriden in sub-classes.
	 * 
	 * @return IAgent the agent object.
	 */
	protected IAgent createAgent() {
		return new Agent( request );
	}
	
	
	
	/** Sets up the platform and checks the VXML logging settings.
	 */
	private void checkPlatform(IAgent agent, String initialProcessName) throws ClientControllerException {

		// A platforms table already on the agent is kept. Only a missing one is filled from the
		// business process context.
		if (agent.getPlatformsTable() == null) {

			IClientController clientController = controller.getClientController();
			IBusinessProcessContext bpContext = clientController.getBusinessProcessContext();
			PlatformsTable platformsTable = bpContext.getPlatformsTable();
			agent.setPlatformsTable(platformsTable);
		}

		// VXML agents get the initial process name stored and their logging checked.
		if (Agent.isVxmlPlatform(agent)) {
			userSession.setAttribute("gtxInitialProcess", initialProcessName);
			RequestProcessorUtils.getInstance().checkVxmlLogging(agent, userSession);
		}
	}


	/** Creates a ProcessWindow for the controller and places it onto the ProcessWindows object
	 *  under the initial process name.
	 */
	private void setInitialProcessOnProcessWindow(String initialProcessName) {

		IProcessWindow ipw = new ProcessWindow(controller);
		ProcessWindows processWindows = (ProcessWindows) userSession.getAttribute("ProcessWindows");
		// A ProcessWindows object must already be on the session; none is created here. A null
		// initial process name goes through StringUtils.nullAsBlank before it is used as the key.
		processWindows.put(StringUtils.nullAsBlank(initialProcessName),ipw);
	}

	/**
	 * setter for sessionReleaseRequired flag.
	 * @param sessionReleaseRequired to be set to TRUE if the session must be released
	 * before a response can be sent.
	 */
	public void setSessionReleaseRequired(boolean sessionReleaseRequired){
		this.sessionReleaseRequired = sessionReleaseRequired;
	}

	public boolean isSessionReleaseRequired(){
		return sessionReleaseRequired;
	}

	/**
	 * option for the calling agent - normally acceptor, but for SOAP it needs to release the session before
	 * sending the response.
	 * @param userSession the session to release
	 */
	public void releaseSession(HttpSession userSession) {


		// Repeated calls do nothing once a release has completed. If the session was already
		// invalidated, the IllegalStateException is swallowed and the flag stays false.
		if (sessionReleased)
			return;

		try {
			IUniversalController iuc = (IUniversalController) userSession.getAttribute("controller");
			// A SOAP controller accepted back by the pool is kept for reuse without cleanUp. Only
			// the session is invalidated. A rejected one falls through and is cleaned up below.
			if(isSOAP
				&&
					UniversalControllerPool.addController(iuc))
			{
				userSession.invalidate();
				sessionReleased = true;
				return;
			}

			ShipsLog.out.asDebug("KEY", "Process exit assumed. Releasing User Session...");
			if (isSOAP && iuc != null) {
				iuc.cleanUp();
			}
			// Without gtxInitialProcess the whole session is invalidated. With it, only that
			// process window's state is removed, so other windows sharing the session keep
			// working.
			String initialProcess = request.getParameter("gtxInitialProcess");
			if (initialProcess == null) {
				userSession.invalidate();
			} else {
				userSession.removeAttribute("lastPageBuilder");
				userSession.removeAttribute("LastActiveProcessWindow");
				userSession.removeAttribute("controller");

				ILogicalSessionMapperListener listener = (ILogicalSessionMapperListener) userSession.getAttribute("LogicalSessionMappingListener");
				if (listener != null) {
					listener.cleanUp(userSession);
					userSession.removeAttribute("LogicalSessionMappingListener");
				}
				ShipsLog.out.asInfo("HttpSession attributes for ProcessWindow [" + initialProcess + "] removed");
				
				Authorisations authorisations =(Authorisations) userSession.getAttribute("Authorisations");
				if (authorisations != null) {
					Authorisation authorisation = authorisations.removeAuthorisation(initialProcess);
					
					if(authorisation != null)
						ShipsLog.out.asInfo("Authorisation for security configuration [" + authorisation.getSecurityName() + "] revoked");
					
					// only invalidate once no authorisations and no stored sessions remain
					if (authorisations.size() == 0 && UnifiedAcceptorSessionMap.numberOfStoredSessions(userSession.getId()) == 0) {
						userSession.invalidate();
					}
				} else {
					// With no Authorisations on the session, only the process window is removed
					// and the session stays valid.
					ProcessWindows processWindows = (ProcessWindows) userSession.getAttribute("ProcessWindows");
					processWindows.removeProcessWindow( initialProcess );
				}
			}
			// This is also set when the session was kept alive, so a second call will not strip
			// further attributes.
			sessionReleased = true;
		} catch (IllegalStateException ise) {
			// session already invalidated - ignore
		}
	}

	/**
	 * Handles an existing session that has no controller yet.
	 */
	private void handleNewButCreatedSession() throws ProcessingException, ClientControllerException, UniversalControllerException, ServerBusyException{

		// The flag is set before setup, so isUserSessionAbsolutelyNew reports true even if
		// handleNewSession throws.
		newButCreated = true;
		handleNewSession(null);

	}

	private boolean newButCreated = false;

	/*
	 * Indicates if the HttpSession already existed but had no controller, so the session
	 * had to be set up from scratch for this request.
	 */
	public boolean isUserSessionAbsolutelyNew(){
		return newButCreated;
	}

	/** Processes the request. Creates a new session in there wasn't one already in place. Then determines
	 *  the request type, translates the request and finally handles its respose and sends it to the device.
	 */
	public void processRequest() throws
			ProcessingException, TranslationException, UnsupportedRequestTypeException, CommunicationException, ServerBusyException {

		userSession = request.getSession(true);
		ensureControllerInitialised();
		processSessionRequest();
	}

	private void ensureControllerInitialised() throws ProcessingException, ClientControllerException, UniversalControllerException, ServerBusyException{

		// Make sure this initialisation runs in a synchronised block
		// otherwise two requests for the same sessionID could overtake
		// each other
		synchronized (userSession) {

			// Checks to see if there is an existing session.
			if (userSession.isNew()) {
				// isNew is true only on the request that created the HttpSession. A SOAP session
				// takes a controller from the pool. Null makes RequestProcessorUtils.getController
				// provide one.
				IUniversalController usedController = isSOAP
						? UniversalControllerPool.getController()
						: null;

				handleNewSession(usedController);
			}

			// The field is still null when the HttpSession existed before this request. It is then
			// taken from the session, or built from scratch if the session has none.
			if(controller == null){
				createNewController();
			}
		}
	}

	private void createNewController() throws ProcessingException, ClientControllerException, UniversalControllerException, ServerBusyException{

		// Gets the existing controller from the session
		controller = (IUniversalController) userSession.getAttribute("controller");

		// The session can exist without a "controller" attribute. releaseSession removes it for a
		// named initial process, and a failed handleNewSession never stores it.
		if(controller == null){
			handleNewButCreatedSession();
		}
	}

	/**
	 * Obtain the web client context.
	 * @return the web client context, or null for SOAP requests
	 */
	private String getClientContext() {
		String httpClientContext = null;

		if(!isSOAP){

			// first try to get the context name from the servlet context
			httpClientContext = (String)acceptorContext.getAttribute("com.norlabex.ContextName");

			// determine the context of the webclient application.
			if (httpClientContext == null || httpClientContext.equals("")) {
				httpClientContext = request.getContextPath();
			}
		}

		return httpClientContext;
	}

	/** Processes the request.
	 */
	private void processSessionRequest() throws
			TranslationException, UnsupportedRequestTypeException, ProcessingException {

		// Gets the session state.
		ISessionState sessionState = getSessionState();

		// Retried requests skip the check, because a first attempt that passed has already
		// replaced the token the retry carries.
		if (!isSOAP && !hasBeenProcessed()) {
			if (!dealWithPageToken(sessionState)) return; // abort if the page token was rejected
		}

			// This is set on every request. SOAP requests store null.
			if (sessionState != null) {
				String httpClientContext = getClientContext();
				sessionState.setClientServletContext( httpClientContext );
			}

			IRequestTranslator translator = createTranslator();
			IEvent eventHolder = translator.translateRequest();

			// Local events respond to the device directly; all other events
			// are passed to the controller and the response is awaited.
			if (eventHolder instanceof ILocalEvent) {
				ILocalEvent localHandler = (ILocalEvent) eventHolder;
				localHandler.respondToDevice();
			} else {
				controller.handleClientEvent(eventHolder);
				waitForResponse();
			}

			// Only SOAP releases the session here. For other requests releasing is left to the
			// caller.
			if (isSOAP) {
				releaseSession(userSession);
			}
		}

	// returns true if it is OK to continue
	private boolean dealWithPageToken (ISessionState sessionState) throws ProcessingException {
		// Don't need to deal with page tokens if the request isn't a client event
		boolean clientEvent =
			request.getParameter("gtxReserved_actionString") != null ||
			request.getParameter("gtxReserved_noJavaScript_actionString") != null ||
			request.getParameter("gtxReserved_IEOnly_submitButton") != null ||
			request.getParameter("gtxReserved_listButton_") != null ||
			request.getParameter("gtxReserved_listImageButton_") != null;

		// Only requests that carry one of the reserved action parameters are checked. Other
		// requests, such as plain page loads, always pass.
		if (clientEvent) {
			if (!isRequestTokenValid()) {
				handleInvalidPageToken();
				return false;
			} else {
				// we have a valid pageToken
				// Any future client events on this old page should be rejected
				// (as if they have been submitted from a 'stale' page)
				if (sessionState != null)
					sessionState.generateNewPageToken();
			}
		}
		return true;
	}

	private void handleInvalidPageToken() throws ProcessingException {

		ShipsLog.out.asWarning("Received request with page token that doesn't match the expected value.");
		String action = SystemProperties.getValue("webClient.invalidPageTokenAction");

		// Only "INVALIDATE_SESSION", in any case, ends the session. Any other value, or none,
		// sends the stale data page. The session is invalidated before the exception is thrown.
		if ("INVALIDATE_SESSION".equalsIgnoreCase(action)) {
			request.getSession().invalidate();
			throw new ProcessingException("Invalid page token received - terminating session");
		} else {
			sendStaleDataPage();
		}
	}

	protected IRequestTranslator createTranslator() {
		return RequestTranslatorFactory.createRequestTranslator(this);
	}

	/* gets request token and checks it the value is valid for the session */
	private boolean isRequestTokenValid() {

		ISessionState sessionState = getSessionState();
		// With no SessionState there is nothing to compare against, so the request is accepted.
		if (sessionState == null)
			return true; // not part of our expected workflow, so assume ok

		String requestToken = request.getParameter("_gtxReserved_pageToken");
		return sessionState.isValidPageToken(requestToken);
	}
	
	private ISessionState getSessionState() {
		HttpSession session = request.getSession();
		return (ISessionState)session.getAttribute("SessionState");
	}

	protected void sendStaleDataPage() {

		ISessionState sessionState = getSessionState();
		IAgent agent = sessionState.getConnectingAgent();
		IStandardPage standPage = StandardPages.getStaleDataPage(sessionState, agent.getBasicFamily().getName());
		
        try {
        		// Markup is written directly; otherwise the request is forwarded to the page URL.
        		// Any failure is logged and not rethrown.
        		if (standPage.getMarkup() != null) {
        			sendResponseText(sessionState, standPage.getMarkup());
				} else {
	            	RequestDispatcher rd = request.getRequestDispatcher(standPage.getURL());
	    			rd.forward(request, response);
	    		}
            ShipsLog.out.asDebug("", "Responded to agent with stale data page.");

		}catch(Exception e) {
     		ShipsLog.out.asError(e);
        }
	}

	
	private void sendResponseText( ISessionState sessionState, String responseText ) throws IOException {

		IAgent agent = sessionState.getConnectingAgent();
		
		// Gets an output stream 
		OutputStream out = response.getOutputStream();
		// The bytes are encoded before the headers are set, so Content-Length counts UTF-8 bytes,
		// not characters. For example, "é" is one character but two bytes.
		byte[] responseBytes = responseText.getBytes("UTF-8");
		// Sets up headers of response
		response.setHeader("Server", "GT-X7 1.8");
		final long stopTime = System.currentTimeMillis();
		response.setHeader("Cache-Control", "no-cache, no-store");
		// For example, a start of 1000 ms and a stop of 1250 ms gives "250".
		final long serverTimeTaken = stopTime - getStartTime();
		response.setHeader("ServerTimeTaken", serverTimeTaken + "");
		response.setHeader("Pragma","no-cache");
		response.setHeader("Expires","0");
		response.setHeader("Content-Type",  agent.getPlatform().getHttpContentType() + "; charset=UTF-8");
		response.setHeader("Content-Length",""+responseBytes.length);

		// set the Content-Language header
		if (sessionState.getLocale() != null && !sessionState.getLocale().trim().equals(""))
			response.setHeader("Content-Language", sessionState.getLocale());
	 	
		// puts the page into the body of the response
		out.write(responseBytes);

		// end of the response
		out.flush();
		// The stream is closed, so nothing further can be written to this response.
		out.close();
	}

	/**
	 * Indicates if this request has previously had processed attempted.
	 */
	public boolean hasBeenProcessed(){
		return hasBeenProcessed;
	}

	/** Wait method */
	private synchronized void waitForResponse() throws ProcessingException {

		// If canContinue has already run, this returns without waiting. Otherwise wait(0) has no
		// timeout, so the thread stays blocked until canContinue calls notify.
		while (!notified) {
			try {
				ShipsLog.out.asDebug("RequestProcessor.waitForResponse waiting");
				// wait without a timeout
				wait(0);
			} catch (InterruptedException ie) {
				throw new ProcessingException("Unexpected exception! Nested exception is:\n" + ie);
			}
			try {
				ShipsLog.out.asDebug("RequestProcessor.waitForResponse complete");
			} catch (NullPointerException e) {
				ShipsLog.out.asInfo("", "RequestProcessor.waitForResponse complete");
			}
		}
	}

	/**
	 * Get url rewriting setting.
	 */
	public boolean getUrlRewriteSetting() {
		boolean urlRewrite = false;
		Object urlRewriteSetting = getAcceptorContext().getAttribute("com.norlabex.URLRewrite");
		
		// The first successful call reads java:comp/env/URLRewrite and caches the result as a
		// Boolean on the servlet context; later calls read the cache. On NamingException nothing
		// is cached, false is returned, and the lookup runs again next time.
		if(urlRewriteSetting != null)
			urlRewrite = ((Boolean)urlRewriteSetting).booleanValue();
		else {
			try {
				InitialContext initCtx = new InitialContext();
				Context envCtx = (Context) initCtx.lookup("java:comp/env");
				String urlRewriteStr = (String) envCtx.lookup("URLRewrite");
				urlRewrite = (urlRewriteStr != null && urlRewriteStr.equalsIgnoreCase("true"));
				getAcceptorContext().setAttribute("com.norlabex.URLRewrite", urlRewrite);
			} catch (NamingException ne) {
				// ignore
			}
		}
		return urlRewrite;
	}

	/** Determines if context supports cookies.	 */
	public boolean hasNoCookieSupport() {
		// This stays true until some request stores "cookieReceived". The session is only set once
		// processRequest has run.
		return (getUserSession().getAttribute("cookieReceived") == null);
	}
	
	public boolean expects204() {
		return expects204;
	}
	
	public long getEventInteractionID() {
		return AcceptorUtils.getEventInteractionID(request);
	}

}

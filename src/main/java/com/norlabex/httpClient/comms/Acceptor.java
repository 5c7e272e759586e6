/*
 * Servlet that receives web client GET and POST requests, allows only one request per HTTP session
 * to be processed at a time, and hands each one to a RequestProcessor. init loads the security
 * configuration and publishes the context name, servlet mapping and URL-rewrite flag as servlet
 * context attributes. doGet either kills the session or calls performDoGet, which threads wait in
 * while the session's "CurrentlyProcessing" flag is TRUE, then runs doWork, then clears the flag
 * and wakes the waiters. doWork checks expiry markers, a client fingerprint and URL event tokens
 * before processing. An IllegalStateException out of doWork is treated as an expired session, and
 * other exceptions go to a handler built by the exception handler factory.
 */
package com.norlabex.httpClient.comms;

import com.norlabex.common.channel.ISessionState;
import com.norlabex.common.channel.builder.IHTMLBuilder;
import com.norlabex.common.channel.http.AJAXServerErrorException;
import com.norlabex.common.channel.http.PageUnloadExpiryException;
import com.norlabex.common.channel.http.requestTranslator.StandardPages;
import com.norlabex.common.channel.http.requestTranslator.TranslationException;
import com.norlabex.common.channel.http.requestTranslator.UnsupportedRequestTypeException;
import com.norlabex.common.channel.web.properties.WebClientProperties;
import com.norlabex.common.comms.CommunicationException;
import com.norlabex.common.comms.IServerPushController;
import com.norlabex.common.comms.IUniversalController;
import com.norlabex.common.comms.ServerBusyException;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.httpClient.cache.IPageUnloadExpiryService;
import com.norlabex.httpClient.comms.httpExceptionHandler.AbstractHttpExceptionHandler;
import com.norlabex.httpClient.comms.httpExceptionHandler.HttpExceptionHandlerFactory;
import com.norlabex.httpClient.comms.requests.IRequest;
import com.norlabex.httpClient.comms.requests.RequestFactory;
import com.norlabex.httpClient.events.RequestProcessor;
import com.norlabex.httpClient.exceptions.ProcessingException;
import com.norlabex.httpClient.security.SecurityConfigUtil;
import com.norlabex.httpClient.security.SecurityConfigsLoader;
import com.norlabex.httpClient.security.config.SecurityConfigs;
import com.norlabex.httpClient.security.config.SessionExpiredPage;
import com.norlabex.systemProperties.SystemProperties;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Servlet that accepts and processes web client requests.
 */
public class Acceptor extends AbstractAcceptor {

	private static final long serialVersionUID = 6200649690270048370L;
	
	/**
	 * Built in init and replaceable through the protected setters; being transient, neither is
	 * part of the servlet's serialised form.
	 */
	private transient HttpExceptionHandlerFactory factory;
	private transient RequestFactory requestFactory;
	/**
	 * Used only by replyWithExpiredPage to look up the expiry page configured for a request.
	 */
	private SecurityConfigUtil configsUtil;
	public static final String WEB_CLIENT_SECURITY_SECURITY_ON = "webClient.security.securityOn";
	public static final String SHOW_EXPIRED_PAGE = "Kernel.sessionTimeout.showExpiredPage";
	
	
	private static final String UNIFIED_ACCEPTOR_URI = "/UnifiedAcceptor";
	
	/**
	 * Fails servlet start-up when no security configuration loads. Missing init parameters default
	 * to "" and "false"; Boolean.valueOf gives TRUE only for a case-insensitive "true", so any
	 * other value turns URL rewriting off.
	 */
	public void init() throws ServletException {
		SecurityConfigs configs = SecurityConfigsLoader.loadSecurityConfigs();
		if (configs == null) {
			throw new ServletException("Could not initialise servlet.\n" +
					"Probable cause the lack of a security configuration file association."
			);
		}
		
		configsUtil = new SecurityConfigUtil(configs);
		
		factory = new HttpExceptionHandlerFactory();
		requestFactory = new RequestFactory();

		String contextName = getServletContext().getInitParameter("com.norlabex.ContextName");
		if (contextName == null){
			contextName = "";
		}

		String servletName = getServletConfig().getInitParameter("com.norlabex.ServletMapping");
		if (servletName == null){
			servletName = "";
		}

		String urlRewrite = getServletConfig().getInitParameter("com.norlabex.URLRewrite");
		if (urlRewrite == null){
			urlRewrite = "false";
		}
	
		getServletContext().setAttribute("com.norlabex.ContextName", contextName);
		getServletContext().setAttribute("com.norlabex.ServletMapping", servletName);
		getServletContext().setAttribute("com.norlabex.URLRewrite", Boolean.valueOf(urlRewrite));

		setupLicenseHandler("WebProcessKernel");
	}

	
	protected String getHandlerName() {
		return "V7HttpHandler";
	}
	
	
	public void destroy() {
	}
	

	/**
	 * Binds a session to a fingerprint, the hashCode of the remote address followed by the
	 * User-Agent header, which is stored as "AuthData" on the first check. Every later request
	 * must give the same hash. The "SkipAuthDataCheck" attribute allows exactly one request
	 * through without the check, because it is removed when used. getSession() here creates a
	 * session if none exists.
	 */
	protected boolean authenticateRequest(HttpServletRequest request )
	{		
		HttpSession userSession = request.getSession();
						
		if( userSession.getAttribute("SkipAuthDataCheck") != null )
		{
			userSession.removeAttribute("SkipAuthDataCheck");
			return true;
		}
		
		Integer authcode = (Integer)userSession.getAttribute("AuthData");
		
		String remoteAddr = request.getRemoteAddr();
		String useragent = request.getHeader("User-Agent");
		if( useragent == null )
		{
			useragent = "";
		}
		
		Integer challengecode = remoteAddr.concat(useragent).hashCode();
		
		if( authcode == null ) 
		{
			authcode = challengecode;
			userSession.setAttribute("AuthData",authcode);
		}
		
		boolean validAuth = authcode.equals(challengecode);
		// String.matches must match the whole string, so the surrounding .* make this a
		// case-sensitive substring test.
		boolean usingChromeFrame = useragent.matches(".*chromeframe.*");
		// A chromeframe agent whose hash differs from AuthData gets a second fingerprint slot, set
		// by its first request. A session can therefore hold one plain fingerprint and one
		// chromeframe fingerprint.
		if( usingChromeFrame && ! validAuth )
		{
			Integer authcodeChromeFrame = (Integer)userSession.getAttribute("AuthDataChromeFrame");
			if( authcodeChromeFrame == null ) 
			{
				authcodeChromeFrame = challengecode;
				userSession.setAttribute("AuthDataChromeFrame",authcodeChromeFrame);
			}
			return(authcodeChromeFrame.equals(challengecode));
		} 
		else
		{
			return(validAuth);
		}
		
	}
	
	/**
	 * Uses getSession(false), so no session is created here. Only when server push is on does it
	 * release the controller's push thread and mark "serverPushRefresh" TRUE; the mark is set even
	 * when no controller is stored.
	 */
	private void ajaxCleanUpWhenPageRefresh(HttpServletRequest request){
		
		HttpSession session = request.getSession(false);
		
		if(session != null){//If a new session, no cleanup
			
			boolean isServerPush = false;
			ISessionState sessionState = (ISessionState)session.getAttribute("SessionState");
			
			if(sessionState != null)
				isServerPush = WebClientProperties.isServerPushOn(sessionState);
			
			if(isServerPush){
				IUniversalController uc = (IUniversalController)session.getAttribute("controller");
				
				if(null != uc){
					ShipsLog.out.asDebug("<--Page refresh requested. Releasing push thread-->");
					IServerPushController serverPush = uc.getServerPushController();
					if(serverPush != null){
						serverPush.releasePushThread();
					}
					
				}
				
				session.setAttribute("serverPushRefresh", true);
			}				
		}
	}
	public void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {

		// The encoding must be set before any parameter is read, because the servlet API ignores
		// it after that; UTF-8 is used only when the client sent none.
		if (request.getCharacterEncoding() == null) {
			request.setCharacterEncoding("UTF-8");
		}

		// A kill takes both the request asking for it and the webClient.allowKillSession property
		// being true; otherwise the request is processed normally.
		if (  isKillSession(request) && SystemProperties.getValueAsBoolean("webClient.allowKillSession") ) {
			killSession(request, response);
		} else {
			performDoGet(request, response);
		}
	}

	void performDoGet(final HttpServletRequest request, final HttpServletResponse response) {
		ajaxCleanUpWhenPageRefresh(request);
		// A request reaching the acceptor directly (not forwarded by the secure or unified
		// acceptor) is its own origin for the page built.
		if (request.getAttribute("forwardedFrom") == null) {
			AcceptorUtils.storeRequestURI(request, request.getRequestURI());
		}
		
		// A request object from the factory handles the whole request itself and skips the cookie
		// check and session locking below.
		IRequest createdRequest = requestFactory.createRequest(this, request);
		if (createdRequest != null){
			createdRequest.processRequest(request, response);
			return;
		}

		boolean processed = false;
		setUniversalResponseHeaders(response);

		// Nothing more to do unless the browser has cookies enabled
		if( AcceptorCommon.checkBrowserSupportsCookies(request, response, null)
				!= AcceptorCommon.COOKIE_STATUS.ENABLED)
		{
			return;
		}

		// Creating the session only after the cookie check avoids starting sessions that the
		// browser could never return.
		HttpSession session = request.getSession(true);
		session.setAttribute("cookieReceived", java.lang.Boolean.TRUE);

		// Waits only if the session is already in the middle 
		// of processing a request. 
		synchronized (session) {
			// The flag is checked again after every wait, because wait returns on timeout, on
			// notifyAll or spuriously. Setting processed to true marks a request that arrived
			// while another was running. Interrupts are swallowed, so the thread keeps waiting
			// while the flag stays set.
			while (isCurrentlyProcessing(session)) {
				processed = true;
				ShipsLog.out.asDebug("", "Received request during processing for session " 
						+ session.getId());
				try {
					long timeout = getWaitTimeout();
					ShipsLog.out.asDebug("Session " + session.getId()
							+ " is going to wait for " + timeout
							+ "ms.");
					session.wait(timeout);
				} catch (InterruptedException ie) {
				}
			}
			// Fetched again because the session may have been invalidated during the wait, in
			// which case isCurrentlyProcessing returned false. Setting the flag inside the same
			// monitor means no other thread can get between the check and the set.
			session = request.getSession();
			session.setAttribute("CurrentlyProcessing",java.lang.Boolean.TRUE);
		}

		// A request for a different window than the last built page is not treated as processed
		IHTMLBuilder pageBuilder = (IHTMLBuilder)session.getAttribute("lastPageBuilder");

		if(pageBuilder != null)
		{
			// A missing or different "window" parameter also clears processed, so only a repeat
			// for the last built window counts as already processed.
			String windowID = pageBuilder.getBaseFormDescriptor().getWindowID();
			
			if(!windowID.equals(request.getParameter("window")))
				processed = false;
		}

		try {			
			doWork(session, request, response, processed);
		} catch (IllegalStateException ise) {
			ShipsLog.out.asDebug("[Acceptor] Session ["
					+ getSessionID(request) + "] has timed out");
			// doWork throws IllegalStateException on purpose for expired or invalidated sessions,
			// and the container throws it when an invalidated session is touched, so both cases
			// end in the expired-session reply.
			handleRequestToExpiredSession(request, response);

		} catch (Exception e) {
			ShipsLog.out.asDebug(e);
			
			AbstractHttpExceptionHandler handler = factory.createExceptionHandler(e);
			handler.processHttpException(request, response);

		} finally {

			// notifyAll runs before the flag is cleared, but waiters cannot resume until this
			// monitor is released, so they always see FALSE. Catching the exception keeps an
			// invalidated session from skipping the release of waiting threads.
			if (session != null) {
				synchronized (session) {
					session.notifyAll();

					try {
						session
								.setAttribute("CurrentlyProcessing",
										java.lang.Boolean.FALSE);
						session.removeAttribute("RECOVERING");
					} catch (IllegalStateException e) {
						// caught so that other waiting threads still get released
					}

				}
			}

		}
	}

	/**
	 * Negative property values are clamped to 0, and Object.wait(0) waits with no time limit until
	 * notified.
	 */
	private static long getWaitTimeout() {
		long	timeout = SystemProperties.getValueAsLong("acceptor.thread.timeout");
		if (timeout < 0) {
			timeout = 0;
		}
		return timeout;
	}

	/**
	 * Either forwards to an expiry page or, when that is off, starts over on a new session. That
	 * means forwarding to /UnifiedAcceptor when security is on, or running performDoGet again when
	 * it is off. If getSession(true) returns a session that is not new, nothing is written here.
	 */
	private void handleRequestToExpiredSession(HttpServletRequest request, HttpServletResponse response) {
		
		boolean showExpiredPageOnKernelSessionTimeout = 
			SystemProperties.getValueAsBoolean(Acceptor.SHOW_EXPIRED_PAGE);
		if (showExpiredPageOnKernelSessionTimeout) {
			replyWithExpiredPage(request, response);
		} else {
			HttpSession session = request.getSession(true);

			if (session != null) {

				if (session.isNew()) {
					// Forward the request so that a new session is started
					// (depending upon security), otherwise reprocess it.
					boolean securityOn = SystemProperties.getInstance().getValueAsBoolean(WEB_CLIENT_SECURITY_SECURITY_ON);
					if (securityOn) {
						RequestDispatcher rd = request.getRequestDispatcher(UNIFIED_ACCEPTOR_URI);
						try {
							rd.forward(request, response);
						} catch (Exception e) {
							ShipsLog.out.asDebug(e);
							
							AbstractHttpExceptionHandler handler = factory.createExceptionHandler(e);
							handler.processHttpException(request, response);
						}					
					} else {
						performDoGet(request, response);	
					}
				}
			}
		}
	}
	
	/**
	 * Uses the page configured for the request URI, or the standard expired page when there is
	 * none. Forward failures are only logged, so the client may get an empty response.
	 */
	private void replyWithExpiredPage(final HttpServletRequest request,
			final HttpServletResponse response) {
		try {
			SessionExpiredPage page = configsUtil.getSessionExpiredPage(request);
			String uri;
			if (page != null && page.getUri() != null) {
				uri = page.getUri();
			} else {
				ShipsLog.out.asDebug("[Acceptor] Request URI [" + 
						request.getRequestURI() + "] has no expiry page association. " +
								"Using default..."
				);
				uri = StandardPages.getExpiredPageUrl(request);
			}
			RequestDispatcher rd = request.getRequestDispatcher(uri);
			rd.forward(request, response);

		} catch (IOException ioe) {
			ShipsLog.out.asError(ioe);
		} catch (ServletException se) {
			ShipsLog.out.asError(se);
		}
	}

	/**
	 * A missing attribute counts as not processing.
	 */
	private boolean isCurrentlyProcessing(HttpSession session) {
		Boolean processing;
		try {
			processing = (Boolean) session.getAttribute("CurrentlyProcessing");
		} catch (IllegalStateException e) {
			return false; // invalidated while waiting: request.getSession() below gives a new one
		}
		return processing != null && processing;
	}

	/**
	 * The RequestProcessor is built with processed true and SOAP off only so it can release an
	 * existing session. The JSESSIONID cookie is then dropped and the client is redirected, so its
	 * next request starts clean.
	 */
	private void killSession(HttpServletRequest request, HttpServletResponse response) throws IOException {
		boolean isSOAP = false;
		boolean isProcessed = true;
		RequestProcessor processor = new RequestProcessor(request, response, getServletContext(),
				isSOAP, isProcessed, getHandlerName());

		HttpSession session = request.getSession(false);
		if (session != null) {
			processor.releaseSession(session);
		}

		AcceptorUtils.removeJSESSIONIDCookie(response);
		AcceptorUtils.redirectToCleanURI(request, response, "");
	}

	protected void doWork(HttpSession initialSession, HttpServletRequest request,
			HttpServletResponse response, boolean processed)
			throws CommunicationException, ProcessingException,
			TranslationException, UnsupportedRequestTypeException,
			ServerBusyException {
		// Taken before the checks below so that the processor's timing includes them.
		long startTime = System.currentTimeMillis();
		HttpSession session = initialSession;
		
		// A request carrying an action string needs a session, and throwing routes it to the
		// expired-session handling in performDoGet.
		if (session == null && request.getParameter("gtxReserved_actionString") != null)
		{
			throw new IllegalStateException();
		}

		if (session != null) {
			// May invalidate the session and throw IllegalStateException; see
			// checkForSessionExpiry.
			checkForSessionExpiry(session);
			if (session.getAttribute("ajaxServerError") != null)
			{
				ShipsLog.out.asDebug("AJAX connectivity error encountered");
				throw new AJAXServerErrorException();
			}
			
			IPageUnloadExpiryService expiryService = (IPageUnloadExpiryService)session.getAttribute("PageUnloadExpiryService");
			
			if (expiryService != null && expiryService.isMarkedForExpiry()){
				ShipsLog.out.asDebug("Killing AJAX session marked for page unload expiry");
				throw new PageUnloadExpiryException();
			}
		}

		// Portlet requests skip the fingerprint check. On a mismatch the session is invalidated
		// and nothing is written to the response.
		if( request.getParameter("portletContext")== null && ! authenticateRequest( request ) )
		{
			ShipsLog.out.asError("", "Session hi-jack attempt by " + request.getRemoteAddr()
					+ " with user-agent string \"" + request.getHeader("User-Agent") + "\". Invalidating session");
			String invalidatedId = request.getSession().getId();
			request.getSession().invalidate();
			ShipsLog.out.asDebug("", "Invalidated session " + invalidatedId);
			return;
		}
		
		final AcceptorUtils utils = AcceptorUtils.getInstance();
		utils.filterWindowRequests(request);
		
		final RequestProcessor processor = getRequestProcessor(request, response, processed);
		processor.setStartTime(startTime);
		
		// A rejected URL event is answered with a redirect and never reaches processRequest.
		if (checkForInvalidURLEvent(request)) {
			performRedirectToRemoveURLEvent(request, response);
			return;
		}

		processor.processRequest();
		utils.updateProcessWindows(request);
		ISessionState sessionState = null;
		
		if (session != null){
			sessionState = (ISessionState)session.getAttribute("SessionState");
		}

		// The session is released when the processor requires it. When all displayed forms are
		// retained, server push keeps the processor on the session for later use, and otherwise
		// the session is released. In any other case the session is left as it is.
		if (processor.isSessionReleaseRequired()) {
			processor.releaseSession(session);
		} else if (sessionState!= null && sessionState.shouldRetainAllDisplayedForms()) {
			if (WebClientProperties.isServerPushOn(sessionState)) {
				session.setAttribute("processor", processor);
			} else {
				processor.releaseSession(session);
			}
		}
	}
	
	/**
	 * A session marked for expiry or timed out in the kernel is invalidated and
	 * IllegalStateException is thrown, unless it is marked for suspension. Then both markers are
	 * cleared and processing resumes. The != test compares references, so only the Boolean.TRUE
	 * instance, which autoboxing true yields, counts as suspended.
	 */
	void checkForSessionExpiry(HttpSession session) {
		if (session.getAttribute("markedForExpiry") != null || isKernelSessionTimedOut(session)) {
			if (session.getAttribute("markForSuspension") != Boolean.TRUE) {
				ShipsLog.out.asDebug("Killing AJAX session marked for expiry");
				session.invalidate();
				throw new IllegalStateException();
			} else {
				ShipsLog.out.asInfo("Resuming suspended session");
				session.removeAttribute("markedForExpiry");
				session.removeAttribute("markForSuspension");
			}
		}
	}

 	protected boolean isKernelSessionTimedOut(HttpSession session) {
 		return AcceptorCommon.isKernelSessionTimedOut(session);
	}

 	/**
 	 * Hook for subclasses that need a different processor; the processor built here always has
 	 * SOAP off.
 	 */
 	protected RequestProcessor getRequestProcessor(
 			HttpServletRequest request, HttpServletResponse response,
 			boolean processed) {
 		return new RequestProcessor(request, response, getServletContext(),
 				false, processed, getHandlerName());
 	}

 	/**
 	 * Redirects to the URI stored in performDoGet. gtxInitialProcess is kept, URL-encoded, only
 	 * for requests that did not come through the unified acceptor; for example, "a b" becomes
 	 * "?gtxInitialProcess=a+b". Failures are only logged.
 	 */
 	protected void performRedirectToRemoveURLEvent(HttpServletRequest request,
 			HttpServletResponse response) {
 		String redirectURL = AcceptorUtils.retrieveRequestURI(request);
 		if (request.getAttribute("UnifiedAcceptorRequest") == null) {
 			String initialProcess = request.getParameter("gtxInitialProcess");
 			if (initialProcess != null) {
 				try {
 					redirectURL = redirectURL + "?gtxInitialProcess="+ URLEncoder.encode(initialProcess, "UTF-8");
 				} catch (UnsupportedEncodingException e) {
 					ShipsLog.out.asError(e);
 				}
 			}
 		}
 		
 		try
 		{
 			response.sendRedirect(redirectURL);
 		}
 		catch ( IOException err )
 		{
 			ShipsLog.out.asError(err);
 		}
 	}

 	/**
 	 * Without a session or controller, any URL event counts as invalid. With a controller, an
 	 * event is invalid only when a token is stored and the received one differs, and a missing
 	 * parameter counts as a mismatch. No stored token means the event is accepted.
 	 */
 	private boolean checkForInvalidURLEvent(HttpServletRequest request) {
 		boolean invalidEventFound = false;
 		HttpSession session = request.getSession(false);
 		if(session==null || session.getAttribute("controller")==null){
 			// no session or no controller yet
 			invalidEventFound = checkRequestForURLEvent(request);
 		}
 		else
 		{  
 			if(checkRequestForURLEvent(request)){
 				String expectedUrlToken = (String)session.getAttribute("URLEventToken");
 				if(expectedUrlToken!=null){
 					String receivedToken = request.getParameter("URLEventToken");
	 				invalidEventFound = !expectedUrlToken.equals(receivedToken);
	 				if(invalidEventFound){
	 					ShipsLog.out.asWarning("Invalid URLEventToken received. Expected " + expectedUrlToken + " but receieved " + receivedToken);
	 				}
 				}						
 			}
 		}
 		return invalidEventFound;
 	}

	public static void replyWithStaticPage(final HttpServletRequest request,
			final HttpServletResponse response, String pageUrl) {	
		try {
			RequestDispatcher rd = request.getRequestDispatcher(pageUrl);
			// No-cache headers are set before forwarding so the static page is not served again
			// from a browser cache.
			AcceptorCommon.setNoCacheHeaders(response);
			rd.forward(request, response);			
		} catch (IOException ioe) {
			ShipsLog.out.asError(ioe);
		} catch (ServletException se) {
			ShipsLog.out.asError(se);
		}
	}

	/**
	 * POST requests follow exactly the same path as GET.
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws IOException{
		doGet(request, response);
	}
	
	/**
	 * A missing attribute comes back as the literal string "null", never as a null reference.
	 */
	public String getAttributeString(String attrName) {
		Object attrObj = getServletContext().getAttribute(attrName);
		return attrObj == null ? "null" : attrObj.toString();
	}
	
	protected void setFactory(HttpExceptionHandlerFactory factory){
		this.factory = factory;
	}
	
	protected void setRequestFactory(RequestFactory requestFactory){
		this.requestFactory = requestFactory;
	}
	

}

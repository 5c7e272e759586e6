/*
 * Tracks which process window a browser session is showing and keeps each window's bindings in the
 * HttpSession. filterWindowRequests compares the requested window address (a session or URL
 * "gtxInitialProcess") with "LastActiveProcessWindow". When they differ, it parks the session's
 * controller, page builder, session state, expiry service and mapper listener in a ProcessWindows
 * registry under the old address, then restores any entry stored under the new one.
 * updateProcessWindows registers the active bindings without swapping them out. Static helpers
 * resolve the forwarded request URI, build cleaned query strings and redirects, and read
 * per-session loggers, interaction numbers and the session cookie.
 */
package com.norlabex.httpClient.comms;

import com.norlabex.common.channel.ISessionState;
import com.norlabex.common.channel.builder.IPageBuilder;
import com.norlabex.common.comms.ILogicalSessionMapperListener;
import com.norlabex.common.comms.IUniversalController;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.httpClient.cache.IClientLogger;
import com.norlabex.httpClient.cache.IPageUnloadExpiryService;
import com.norlabex.httpClient.cache.IProcessWindow;
import com.norlabex.httpClient.common.AJAXClientLogger;
import com.norlabex.httpClient.comms.requests.QueryStringUtil;
import com.norlabex.httpClient.security.Authorisations;
import com.norlabex.systemProperties.SystemProperties;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class AcceptorUtils
{

  /**
   * getInstance creates this on first call while it is null; after setInstance, every getInstance
   * call returns the object that was set, and setting null makes the next call create a fresh one.
   */
  public static AcceptorUtils instance = null;
  /**
   * Only read and written through the two accessors below; no other method here uses it.
   */
  private IClientLogger sharedClientLogger;

  public static AcceptorUtils getInstance()
  {
    if( instance == null )
    {
      instance = new AcceptorUtils();
    }
    return instance;
  }

  static public void setInstance( AcceptorUtils utilsInstance )
  {
    instance = utilsInstance;
  }

  private static String getInitialProcess(HttpServletRequest request)
  {
    // Returning "" rather than null lets callers compare addresses with equals directly; with no
    // parameter and no recorded last window both sides are "", so no swap happens.
    String requestedWindowAddress = request.getParameter("gtxInitialProcess");
    if (requestedWindowAddress == null)
    {
      requestedWindowAddress = "";
    }
    return requestedWindowAddress;
  }

  /**
   * Ensures that for each HttpRequest requesting a certain window address, 
   * if that window exists already, it is brought up rather than a new one.
   */
  public void filterWindowRequests(HttpServletRequest request)
  {
    // getSession(true) creates a session if needed, so every session attribute access below has a
    // session to work on.
    HttpSession userSession = request.getSession(true);
    // The session's "gtxInitialProcess" attribute takes precedence over the URL parameter of the
    // same name.
    String requestedWindowAddress = getInitialProcess(request, userSession);
    String lastWindowAddress = getLastWindowAddress(userSession);

    ShipsLog.out.asDebug("", new Object[] {requestedWindowAddress, lastWindowAddress, userSession.getId()},
       "requestedWindowAddress sent is [{0}] while lastWindowAddress was ({1}) for session [{2}].");
    ProcessWindows processWindows = getProcessWindows(userSession);

    // requests coming from a portlet mark the process windows as portlet windows
    if (request.getAttribute("portletContext") != null)
    {
      // The flag is only ever set to true here; it decides whether page builders are kept when
      // windows are stored.
      processWindows.setPortletWindow(true);
    }

    // Example: last window "A", requested "B": A's bindings are stored under "A" and B's are
    // restored if the registry has them.
    if (!requestedWindowAddress.equals(lastWindowAddress))
    {
      // Store the current window's details and restore the requested window's
      // details, if any were stored earlier.
      restartController(requestedWindowAddress, userSession, lastWindowAddress, processWindows);
    }

    // Written even when the address is unchanged; the next request compares against it, and
    // updateProcessWindows only acts while it is present.
    userSession.setAttribute("LastActiveProcessWindow", requestedWindowAddress);
    ShipsLog.out.asDebug("", "new lastWindowAddress [" + requestedWindowAddress + "].");
 
    ShipsLog.out.asDebug("", "Finished controller resolution for session [" + userSession.getId() + "].");
     
  }

  public static String getInitialProcess(HttpServletRequest request, HttpSession userSession) {
    ShipsLog.out.asDebug("Checking session for gtxInitialProcess");
    String requestedWindowAddress = (String) userSession.getAttribute("gtxInitialProcess");
    if (requestedWindowAddress == null) {
      ShipsLog.out.asDebug("Didn't find gtxInitialProcess on session so checking URL.");
      requestedWindowAddress = getInitialProcess(request);
    }
    return requestedWindowAddress;
  }  

  private void restartController(String requestedWindowAddress, HttpSession userSession, String lastWindowAddress
  , ProcessWindows processWindows)
  {
    IUniversalController iuc = (IUniversalController)userSession.getAttribute( "controller" );
    IPageBuilder ipb = (IPageBuilder)userSession.getAttribute( "lastPageBuilder" );
    ISessionState sessionState = (ISessionState)userSession.getAttribute("SessionState");
    IPageUnloadExpiryService expiryService = (IPageUnloadExpiryService)userSession.getAttribute( "PageUnloadExpiryService" );

    ShipsLog.out.asDebug("", "Starting controller resolution for session [" + userSession.getId() + "]...");
    // Nothing to park and nothing to restore, so the session is left as is; when only a stored
    // window exists, storing is skipped and restoring still happens.
    if (iuc == null && processWindows.get(requestedWindowAddress) == null)
    {
      ShipsLog.out.asDebug("", "No current window details available. No caching is applicable.");
    }
    else
    {
      ShipsLog.out.asDebug("", "Storing current active window details (if any) for session [" + userSession.getId() + "]...");

      if (iuc == null)
      {
        ShipsLog.out.asDebug("", "No active window details to store.");
      }
      else
      {
        storeCurrentWindow(userSession, lastWindowAddress, processWindows, iuc, ipb, sessionState, expiryService);
      }

      ShipsLog.out.asDebug("",
          "Looking for an existing process window for process [" + requestedWindowAddress
            + "] for session [" + userSession.getId() + "]...");

      // Looked up after storing; since the addresses differ here, storing under the last address
      // cannot overwrite this entry. With no match, the session is left without controller
      // bindings, because storeCurrentWindow removed them.
      IProcessWindow storedWindow = processWindows.get(requestedWindowAddress);
      if (storedWindow != null)
      {
        registerStoredWindow(requestedWindowAddress, userSession, storedWindow);
      }
      else
      {
        ShipsLog.out.asInfo("", "No existing windows could be found that match [" + requestedWindowAddress + "].");
      }
    }
  } // restartController()

  private ProcessWindows getProcessWindows(HttpSession userSession)
  {
    // Created and stored in the session on first use, so later calls in the same session share one
    // registry.
    ProcessWindows processWindows = (ProcessWindows)userSession.getAttribute("ProcessWindows");
    if (processWindows == null)
    {
      processWindows = createProcessWindows(userSession);
    }
    return processWindows;
  }

  private void registerStoredWindow(String requestedWindowAddress, HttpSession userSession, IProcessWindow storedWindow)
  {
    ShipsLog.out.asDebug("",
        "Found window details for [" + requestedWindowAddress
          + "]. Updating current window details for session [" + userSession.getId() + "]...");

    // Overwrites the five session attributes with the stored window's parts; the entry itself
    // stays in the registry.
    userSession.setAttribute("lastPageBuilder", storedWindow.getLastPageBuilder());
    userSession.setAttribute("controller", storedWindow.getKernelProxy());
    userSession.setAttribute("SessionState", storedWindow.getSessionState());
    userSession.setAttribute("PageUnloadExpiryService", storedWindow.getExpiryService());
    userSession.setAttribute("LogicalSessionMappingListener", storedWindow.getLogicalSessionMapperListener());

    ShipsLog.out.asInfo("Registered [" + requestedWindowAddress
      + "] window details to session [" + userSession.getId() + "].");

  }

  private void storeCurrentWindow(HttpSession userSession, String lastWindowAddress, ProcessWindows processWindows
  , IUniversalController iuc, IPageBuilder ipb, ISessionState sessionState, IPageUnloadExpiryService expiryService)
  {
    ShipsLog.out.asDebug("",
        "Storing window details for [" + lastWindowAddress + "] for session [" + userSession.getId() + "]...");

    // put controller and page builder in storage, push thread is released here      
    IProcessWindow ipc;
    ILogicalSessionMapperListener logicalSessionMapperListener = (ILogicalSessionMapperListener)userSession
       .getAttribute("LogicalSessionMappingListener");
    if (processWindows.isPortletWindow())
    {
      // Portlet windows keep their page builder; other windows are stored with a null builder.
      ipc = new ProcessWindow(ipb, iuc, lastWindowAddress, sessionState, expiryService, logicalSessionMapperListener);
    }
    else
    {
      ipc = new ProcessWindow(null, iuc, lastWindowAddress, sessionState, expiryService, logicalSessionMapperListener);
    }

    ShipsLog.out.asDebug("", "Stored window details for [" + lastWindowAddress
      + "] for session [" + userSession.getId() + "].");

    ShipsLog.out.asDebug("", "Removing current window details for session [" + userSession.getId() + "]...");
    // Released while the controller is still bound, before its session attributes are removed.
    iuc.releasePushThread();
    userSession.removeAttribute( "controller" );
    userSession.removeAttribute( "lastPageBuilder" );
    userSession.removeAttribute( "SessionState" );
    // The "LogicalSessionMappingListener" attribute is read but not removed here, so it remains
    // until registerStoredWindow overwrites it.
    userSession.removeAttribute( "PageUnloadExpiryService" );

    ShipsLog.out.asInfo("Unregistered current [" + lastWindowAddress
      + "] window details from session [" + userSession.getId() + "].");

    // register the controller and the pageBuilder in ProcessWindows
    processWindows.put(lastWindowAddress, ipc);
  }

  private ProcessWindows createProcessWindows(HttpSession userSession)
  {
    ProcessWindows processWindows = new ProcessWindows();
    // Stored in the session before being linked to Authorisations, so both refer to the same
    // registry instance.
    userSession.setAttribute("ProcessWindows", processWindows);
    Authorisations authorisations = (Authorisations)userSession.getAttribute("Authorisations");
    if (authorisations != null)
    {
      authorisations.setProcessWindows(processWindows);
    }
    return processWindows;
  }

  private String getLastWindowAddress(HttpSession userSession)
  {
    String lastWindowAddress = (String)userSession.getAttribute("LastActiveProcessWindow");
    if (lastWindowAddress == null)
    {
      // Same "" default as getInitialProcess, keeping the comparison in filterWindowRequests
      // symmetric.
      lastWindowAddress = "";
    }
    return lastWindowAddress;
  }

  /**
   * Ensures that newly opened windows are added to the ProcessWindows registry.
   * @param request
   */
  public void updateProcessWindows(HttpServletRequest request)
  {
    // getSession(false) never creates a session, so a request without one leaves everything
    // untouched.
    HttpSession userSession = request.getSession(false);
    // only update while the session still has its current window bindings
    if (userSession != null && userSession.getAttribute("LastActiveProcessWindow") != null)
    {
      String requestedWindowAddress = getInitialProcess(request, userSession);
      ProcessWindows processWindows = (ProcessWindows)userSession.getAttribute("ProcessWindows");
      // Looked up by the requested address, while the new entry below is stored under the last
      // active address.
      IProcessWindow ipw = processWindows.get(requestedWindowAddress);
      
      // a window already tied to a process is registered, nothing to update
      if (ipw != null && ipw.getTiedProcess() != null)
      {
        ShipsLog.out.asDebug("RequestedWindowsAddress [" + requestedWindowAddress
              + "] already registered with \"ProcessWindows\"." 
              + " No need to update");
        return;
      }
      else
      {
        IUniversalController iuc = (IUniversalController)userSession.getAttribute( "controller" );
        IPageBuilder ipb = (IPageBuilder)userSession.getAttribute( "lastPageBuilder" );
        String lastWindowAddress = (String)userSession.getAttribute( "LastActiveProcessWindow" );
        ISessionState sessionState = (ISessionState)userSession.getAttribute("SessionState");
        IPageUnloadExpiryService expiryService = (IPageUnloadExpiryService)userSession.getAttribute( "PageUnloadExpiryService" );
        ILogicalSessionMapperListener logicalSessionMapperListener = (ILogicalSessionMapperListener)userSession.getAttribute("LogicalSessionMappingListener");

        // Same page builder rule as storeCurrentWindow, but the push thread is not released and
        // the session attributes stay bound, so the bindings are both active and registered. An
        // existing entry without a tied process is replaced.
        if (processWindows.isPortletWindow())
        {
          ipw = new ProcessWindow(ipb, iuc, lastWindowAddress, sessionState, expiryService, logicalSessionMapperListener);
        }
        else
        {
          ipw = new ProcessWindow(null, iuc, lastWindowAddress, sessionState, expiryService, logicalSessionMapperListener);
        }
        // register the controller and the pageBuilder in ProcessWindows
        processWindows.put(lastWindowAddress, ipw);
        ShipsLog.out.asInfo("[HttpAcceptor] ProcessWindow [" + lastWindowAddress + "] registered in \"ProcessWindows\"");

      }
    }
    else
    {
      ShipsLog.out.asDebug("HttpSession is either null or current KernelSession bindings have been cleared from it. Don't update \"ProcessWindows\"");
    }
  }
  
  public static String retrieveRequestURI(HttpServletRequest request)
  {
    // A non-empty "forwardedFrom" attribute (set by storeRequestURI) wins; null or "" falls back
    // to the container's request URI.
    String requestURI = (String) request.getAttribute("forwardedFrom");
    if (requestURI == null || requestURI.length() == 0) {
      requestURI = request.getRequestURI();
    }
    return requestURI;
  }

  public static void storeRequestURI(HttpServletRequest request, String requestURI)
  {
    request.setAttribute("forwardedFrom", requestURI);
  }

  public static IClientLogger getClientLogger(HttpServletRequest request)
  {
    HttpSession userSession = request.getSession(false);
    if (userSession == null)
    {
      return null;
    }
    // One logger is cached per session. When none is cached yet, the session must hold a
    // "controller", since its session ID is read directly.
    AJAXClientLogger clientLogger = (AJAXClientLogger)userSession.getAttribute("ClientLogger");
    if (clientLogger == null)
    {
      clientLogger = new AJAXClientLogger( ((IUniversalController)userSession.getAttribute("controller")).getSessionID() ,
          SystemProperties.getInstance().getValue("webClient.ajax.ServerSideLogging.messageLayout"));
      userSession.setAttribute("ClientLogger",clientLogger);
    }
    return clientLogger;
  }

  public IClientLogger getSharedClientLogger()
  {
    return sharedClientLogger;
  }

  public void setSharedClientLogger(IClientLogger sessionClientLogger) {
    sharedClientLogger = sessionClientLogger;
  }

  /**
   * Anonymous subclasses with initializer blocks, hence the serialVersionUID. Unified acceptor
   * requests also drop "UsingUnifiedAcceptor" and "gtxInitialProcess"; plain requests drop only
   * "killSession".
   */
  private static final Set<String> IGNORED_UNIFIED_PARAMETER_NAMES = new HashSet<String>() {private static final long serialVersionUID = 1L; {add("killSession"); add("UsingUnifiedAcceptor"); add("gtxInitialProcess");}};
  public static final Set<String> IGNORED_PARAMETER_NAMES = new HashSet<String>() {private static final long serialVersionUID = 1L; {add("killSession");}};

  /**
   * Get parameter names which were in the original query string
   */
  public static Set<String> getOriginalQueryParameterNames(HttpServletRequest request)
  {
    Set<String> allowedNames = new HashSet<String>();
    Object attribute = request.getAttribute("UnifiedAcceptorQueryString");
    // The unified acceptor's saved query string takes precedence over the container's.
    String queryString = (attribute == null) ? request.getQueryString() : attribute.toString();
    if (queryString != null) {
      // Example: "a=1&b&c=" yields {a, b, c}; a pair such as "=x" or an empty query string adds
      // "".
      String[] parameterPairs = queryString.split("&");
      for (String parameterPair: parameterPairs) {
        String[] parameterParts = parameterPair.split("=");
        allowedNames.add(parameterParts[0]);
      }
    }
    return allowedNames;
  }
  
  /**
   * @return the query of the address the request came to, without the parameters the acceptors
   *         add or act on
   */
  public static String getCleanQueryString(HttpServletRequest request)
  {
    boolean usingUnifiedAcceptor = request.getAttribute("UnifiedAcceptorRequest") != null;
    // The ignored set is chosen by the "UnifiedAcceptorRequest" attribute, and the original names
    // come from getOriginalQueryParameterNames.
    return QueryStringUtil.stripParameterFromQueryString(request,
      usingUnifiedAcceptor ? IGNORED_UNIFIED_PARAMETER_NAMES : IGNORED_PARAMETER_NAMES, getOriginalQueryParameterNames(request));
  }

  public static void redirectToCleanURI(HttpServletRequest request, HttpServletResponse response, String fragment) throws IOException
  {
    String requestURI = AcceptorUtils.retrieveRequestURI(request);
    String queryString = getCleanQueryString(request);
    if (queryString.length() != 0) {
      // Example: "/app/HttpAcceptor" with clean query "x=1" and fragment "#top" becomes
      // "/app/HttpAcceptor?x=1#top". The fragment is appended verbatim, so the caller supplies the
      // '#'.
      requestURI += ("?" + queryString);
    }
    if (fragment != null && fragment.length() > 0) {
      requestURI += fragment;
    }
    // No-cache headers go on before sendRedirect; an IOException from the redirect propagates to
    // the caller.
    AcceptorCommon.setNoCacheHeaders(response);
    ShipsLog.out.asDebug("", requestURI, "Redirecting to {0}");
    response.sendRedirect(requestURI);
  }
  /**
   * 
   * @param request
   * @return the interaction number of the session's controller, or 0 if there is none
   */
  public static long getEventInteractionID( HttpServletRequest request )
  {
    HttpSession userSession = request.getSession(false);
    // Stays 0 when there is no session or no controller bound to it.
    long inerationNumber = 0;
    if(userSession != null)
    {
      IUniversalController controller = (IUniversalController) userSession.getAttribute("controller");
      if( controller != null )
      {
          inerationNumber = controller.getInteractionNumber();
      }
    }    
    
    return inerationNumber;
  }
  
  /**
   * Remove JSESSION ID cookie from response header
   * 
   * This is being done to clear the session id
   * cookie when enabled by the system properties.
   * @param response
   */
  public static void removeJSESSIONIDCookie(HttpServletResponse response)
  {
    boolean removeSessionCookie = SystemProperties.getInstance()
                                                  .getValueAsBoolean("webClient.deleteSessionCookieOnExit");
    
    if(removeSessionCookie)
    {
      // A cookie with max age 0 tells the browser to delete its cookie of that name and path, so
      // the path must match the one the session cookie was issued with.
      Cookie cookie = new Cookie("JSESSIONID", null);
      cookie.setMaxAge(0);
      cookie.setPath("/GTConnect");
      response.addCookie(cookie);
    }
  }

}

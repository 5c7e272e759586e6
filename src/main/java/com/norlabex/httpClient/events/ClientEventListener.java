/*
 * Turns the result of a processed event into the HTTP reply for the request held by an
 * IHttpRequestProcessor. eventProcessed stores the event response, passes this listener as the
 * IResponseUpdater to the session controller's server-push controller, then calls canContinue on
 * the request processor. Page work starts only through sendResponse, which calls respondToClient.
 * That method merges the pushed and returned command descriptors into the SessionState. It then
 * either redirects to a pending URL, redirects a POST under post-redirect-get, serves a standard
 * error or end page, or builds the page markup and writes it with cookies and headers. The
 * eventResponse, responseText and timing fields carry state between these steps, so eventResponse
 * must be set before a response is built.
 */
package com.norlabex.httpClient.events;

import com.norlabex.common.bpd.base.CookieDefinition;
import com.norlabex.common.bpd.base.Platform;
import com.norlabex.common.bpd.base.PlatformsTable;
import com.norlabex.common.channel.IAffirmationDescriptor;
import com.norlabex.common.channel.IFormDescriptor;
import com.norlabex.common.channel.IInformationDescriptor;
import com.norlabex.common.channel.ISessionState;
import com.norlabex.common.channel.builder.BuilderFactory;
import com.norlabex.common.channel.builder.BuilderProperties;
import com.norlabex.common.channel.builder.BuilderPropertiesUtils;
import com.norlabex.common.channel.builder.IPageBuilder;
import com.norlabex.common.channel.configuration.IClientSidePlatformConfigurable;
import com.norlabex.common.channel.configuration.IStandardPage;
import com.norlabex.common.channel.http.IClientSideCookieStoreable;
import com.norlabex.common.channel.http.requestTranslator.StandardPages;
import com.norlabex.common.channel.platform.IAgent;
import com.norlabex.common.channel.web.properties.WebClientProperties;
import com.norlabex.common.comms.IResponseUpdater;
import com.norlabex.common.comms.ISendCommandDescriptorsList;
import com.norlabex.common.comms.IUniversalController;
import com.norlabex.common.comms.client.IHttpClientEventResponse;
import com.norlabex.common.comms.client.IHttpRequestProcessor;
import com.norlabex.common.comms.event.EventProcessorException;
import com.norlabex.common.comms.event.IEvent;
import com.norlabex.common.comms.event.IEventListener;
import com.norlabex.common.comms.event.IEventResponse;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.httpClient.cache.SessionState;
import com.norlabex.httpClient.common.ClientAbortConstants;
import com.norlabex.httpClient.comms.AcceptorUtils;
import com.norlabex.httpClient.comms.UnifiedAcceptorRequestWrapper;
import com.norlabex.httpClient.utils.ResponseWrapper;
import com.norlabex.systemProperties.SystemProperties;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Deals with the callback from the event.
 *
 */
public class ClientEventListener implements IEventListener, IResponseUpdater {

  /** The agent's event response. */
  private IHttpClientEventResponse eventResponse = null;

  /** The request processor. */
  private IHttpRequestProcessor requestProcessor = null;

  /** Is URL rewriting active? */
  private boolean urlRewrite = false;

  /**
   * Markup of the reply in progress: cleared at the start of respondToClient, filled from a
   * standard page or by buildResponsePage, then written to the stream or handed to the WSRP
   * wrapper.
   */
  private String responseText = null;

  /** Time for WEB timing short start */
  private long webStartTime = 0;

  /** Time for WEB timing short end */
  private long webEndTime = 0;

  /**
   * Constructor.
   *
   * @param toBeNotified -
   *					the request processor to be notified
   */
  public ClientEventListener(IHttpRequestProcessor toBeNotified) {
    this.requestProcessor = toBeNotified;
    // Rewriting is forced on when the processor reports no cookie support, whatever the configured
    // setting says.
    this.urlRewrite = requestProcessor.getUrlRewriteSetting();
    if (requestProcessor.hasNoCookieSupport()) {
      urlRewrite = true;
    }
  }

  /**
   * This method is called when an event has been processed.
   *
   * @param event - the event that was processed
   * @param response - the response from the event
   *
   * @see com.norlabex.common.comms.event.IEventListener#eventProcessed(com.norlabex.common.comms.event.IEvent, com.norlabex.common.comms.event.IEventResponse)
   */
  @Override
  public void eventProcessed(IEvent event, IEventResponse response) {
    // Kept for respondToClient, which reads the returned descriptors from it; the cast requires
    // every response reaching this listener to be an IHttpClientEventResponse.
    eventResponse = (IHttpClientEventResponse) response;
    /*
     * Get the controller and give it to the user's server channel
     * controller so that it can process any defined commands
     */
    try {
      HttpSession userSession = requestProcessor.getUserSession();
      IUniversalController uc =
        (IUniversalController) userSession.getAttribute("controller");
      uc.getServerPushController().processCommandDescriptors(this);
    }
    catch (NullPointerException npe) {
      npe.printStackTrace(System.err);
    }

    requestProcessor.canContinue();
  }

  /**
   * This method is called when an exception occurs during event processing.
   *
   * @see com.norlabex.common.comms.event.IEventListener#eventProcessed(com.norlabex.common.comms.event.IEvent, com.norlabex.common.comms.event.EventProcessorException)
   */
  @Override
  public void eventProcessed(IEvent event, EventProcessorException epe) {
    // No page is built for a failed event; the trace is printed and the processor is still told it
    // can continue.
    epe.printStackTrace();
    requestProcessor.canContinue();
  }

  /**
   * Add a handle for this clients commands and any return data to the
   * HTTP response object.
   *
   * @param commandDrescriptors Commands received from server by this client
   */
  protected void respondToClient(ISendCommandDescriptorsList commandDrescriptors) {
    // Builds and sends the reply for one interaction, choosing among a pending redirect, a
    // post-redirect-get redirect, a standard page and a fully built page, in that order of
    // priority.
    ShipsLog.out.asTrace("KEY", "Kernel responded - Building response page...");

    // Only buildResponsePage sets the timings, so a redirect or standard page reports
    // WebClientTimeTaken as 0 instead of a value left over from an earlier request.
    resetWebStartEndTimes();

    HttpServletResponse servletResponse = requestProcessor.getHttpServletResponse();
    HttpServletRequest servletRequest = requestProcessor.getHttpServletRequest();
    HttpSession userSession = requestProcessor.getUserSession();

    /* Fetch the commands returned from the process and add to SCLD */
    List returnedDescriptors = eventResponse.getReturnedDescriptors();

    SessionState sessionState =
      (SessionState) userSession.getAttribute("SessionState");
    // Pushed commands come first, then those returned by the event; the combined list replaces the
    // session's command descriptors.
    List list = new ArrayList();
    list.addAll(commandDrescriptors);
    list.addAll(returnedDescriptors);
    sessionState.setCommandDescriptors(list, userSession);

    IAgent agent = sessionState.getConnectingAgent();

    Platform myPlatform = agent.getPlatform();
    PlatformsTable platformsTable = agent.getPlatformsTable();
    // The platforms table is published on the acceptor context, not on the user session.
    this.requestProcessor.getAcceptorContext().setAttribute(
      "com.norlabex.PlatformsTable", platformsTable);

    responseText = null;
    BuilderProperties bp = null;
    IClientSidePlatformConfigurable ipc = sessionState.getPlatformConfiguration();
    // A pending redirect URL takes priority over everything else: the reply is only that redirect,
    // and no page or cookies are produced.
    String redirectUrl = ipc.consumeRedirectUrl();
    String windowDesignation = servletRequest.getParameter("window");
    // Requests that name no window are treated as the primary window.
    if (windowDesignation == null) {
      windowDesignation = "primaryWindow";
    }

    if (redirectUrl != null) {
      ShipsLog.out.asDebug("", redirectUrl, "Redirecting to {0}");
      try {
        servletResponse.sendRedirect(redirectUrl);
      }
      catch (IOException ioe) {
        ShipsLog.out.asError(ioe);
      }
    }
    else if (prgEnabled() && "POST".equals(servletRequest.getMethod())) {
      try {
        // join session to ensure session is preserved across redirect
        if(servletRequest instanceof UnifiedAcceptorRequestWrapper) {
          UnifiedAcceptorRequestWrapper wrapperRequest= (UnifiedAcceptorRequestWrapper)servletRequest;
          wrapperRequest.joinSession();
        }
        AcceptorUtils.redirectToCleanURI(servletRequest, servletResponse, "");
      }
      catch (IOException e) {
        ShipsLog.out.asError(e);
      }

    }
    else {
      // A window with zero displayed forms gets the end page. An uncaught exception gets the error
      // page, which is chosen even when nothing was displayed as well.
      boolean nothingDisplayed =
        sessionState.getDisplayedFormsNumber(windowDesignation) < 1;
      boolean uncaughtException = sessionState.isUncaughtException();
      boolean shouldRespond = true;
      if (nothingDisplayed || uncaughtException) {
        String agentBasicFamilyName = agent.getBasicFamily().getName();
        IStandardPage standardPage;
        if (uncaughtException) {
          standardPage =
            StandardPages.getErrorPage(sessionState, agentBasicFamilyName);
        }
        else { // means nothing was displayed
          standardPage = StandardPages.getEndPage(sessionState, agentBasicFamilyName);
        }

        String standardPageMarkup = standardPage.getMarkup();

        // A standard page either carries its own markup, which is sent like a built page, or only
        // a URL, which the request is forwarded to.
        if (standardPageMarkup != null) {
          responseText = standardPageMarkup; // this is a HTML page
        }
        else { // this is a URL
          forward(servletRequest, servletResponse, standardPage.getURL());
          // After a forward the target resource writes the reply, so writing here as well would
          // corrupt it.
          shouldRespond = false; // no further responding is necessary - this will happen in the URL page
        }

        // Both standard-page cases mark the session for release; the built-page path leaves it
        // unmarked.
        requestProcessor.setSessionReleaseRequired(true);
      }
      else { // something was displayed and there was no uncaught exception
        // bp stays null on the standard-page paths; only this path produces builder properties and
        // sets process cookies.
        bp =
          buildResponsePage(
            servletRequest,
            userSession,
            sessionState,
            myPlatform,
            platformsTable,
            windowDesignation);

        dealWithCookies(servletResponse, ipc);
      }

      if (shouldRespond) {
        sendResponse(servletResponse, sessionState, agent, bp);
      }
    } // else regular response
  }

  /**
   * Delivers responseText: for WSRP portlets it is stored in the ResponseWrapper as the markup
   * parameter, for anything else it is written to the response stream.
   */
  private void sendResponse(
    HttpServletResponse servletResponse,
    ISessionState sessionState,
    IAgent agent,
    BuilderProperties bp) {
    try {
      if (BuilderPropertiesUtils.isWSRPPortlet(bp)) { // WSRP
        if (servletResponse instanceof ResponseWrapper) {
          ResponseWrapper wrapper = (ResponseWrapper) servletResponse;
          wrapper.setParameter("markup", this.responseText);
        }
        else {
          ShipsLog.out.asError("WSRP Response Wrapper has not been initialised.");
        }
      }
      else { // Not WSRP; the markup is written to the output stream
        sendResponseText(servletResponse, sessionState, agent);
      }

      ShipsLog.out.asTrace("", "Responded to agent.");
    }
    catch (java.io.UnsupportedEncodingException uee) {
      uee.printStackTrace(System.err);
    }
    catch (IOException ioe) {
      // IOExceptions that ClientAbortConstants recognises as ignorable, such as a client closing
      // the connection, are not printed.
      if (!ClientAbortConstants.canIgnoreException(ioe.toString())) {
        ioe.printStackTrace(System.err);
      }
    }
  }

  /**
   * Turns every process cookie definition from the platform configuration into a servlet cookie on
   * the response.
   */
  protected void dealWithCookies(
    HttpServletResponse servletResponse,
    IClientSidePlatformConfigurable ipc) {
    Cookie cookie;
    /* Server Side Cookies */
    IClientSideCookieStoreable icec = ipc;

    CookieDefinition bpdCookies[] = icec.getProcessCookies();
    CookieDefinition cookieDef;

    for (int i = 0; i < bpdCookies.length; i++) {
      cookieDef = bpdCookies[i];
      cookie = new Cookie(cookieDef.getName(), cookieDef.getValue());
      int maxAge = -1;
      try {
        // An empty Expires keeps maxAge at -1, which the servlet API treats as a cookie that lasts
        // for the browser session. "3600" gives one hour, and a non-integer such as "2d" falls
        // back to 86400 seconds.
        if (!bpdCookies[i].getExpires().trim().equals("")) {
          maxAge = Integer.parseInt(cookieDef.getExpires());
        }
      }
      catch (NumberFormatException nfe) {
        ShipsLog.out.asWarning(
          "KEY",
          new String[] { bpdCookies[i].getName()},
          "Invalid Expires attribute! - defaulting to 1 day! [Valid values are integers: -1 to ... indicating seconds to persist]");

        maxAge = 86400; // default of 1 day                
      }

      cookie.setMaxAge(maxAge);

      String path = cookieDef.getPath();

      // Path and domain are set only when non-empty, leaving the container defaults otherwise;
      // secure is always applied.
      if ((path != null) && (path.length() != 0)) {
        cookie.setPath(path);
      }

      String domain = cookieDef.getDomain();

      if ((domain != null) && (domain.length() != 0)) {
        cookie.setDomain(domain);
      }

      boolean secure = cookieDef.getSecure();

      cookie.setSecure(secure);
      ShipsLog.out.asTrace(
        "KEY",
        new String[] {
          bpdCookies[i].getName(),
          bpdCookies[i].getValue(),
          "" + maxAge },
        "Setting cookie on agent: name [{0}], value [{1}], maxAge [{2}] secs");

      servletResponse.addCookie(cookie);
    }
  }

  /**
   * Assembles the builder properties for the page, adds resize and portlet settings, reads the
   * window's forms and dialogs from the session, and has the factory-built page builder produce
   * responseText. The builder is then kept in the session as lastPageBuilder.
   */
  private BuilderProperties buildResponsePage(
    HttpServletRequest servletRequest,
    HttpSession userSession,
    ISessionState sessionState,
    Platform myPlatform,
    PlatformsTable platformsTable,
    String windowDesignation) {
    BuilderFactory bf = new BuilderFactory(platformsTable);
    BuilderProperties bp =
      BuilderPropertiesBuilder.createMainBuilderProperties(
        servletRequest,
        urlRewrite,
        this.requestProcessor,
        userSession);

    // Resize properties are added only when server-side resizing is on for this session.
    if (WebClientProperties.isServerSideResizing(sessionState, true)) {
      setResizingProperties(servletRequest, bp);
    }
    /* Check if the request is a portlet and which type of compliance it supports */
    String portletContext = servletRequest.getParameter("portletContext");
    // Portlet properties are added only when the request names a portletContext.
    if (portletContext != null) {
      setPortletContextProperties(servletRequest, bp, portletContext);
    }

    ShipsLog.out.asTrace(
      "",
      bp.getProperty("context"),
      "com.norlabex.ContextName is set to [{0}]");

    ShipsLog.out.asTrace(
      "",
      bp.getProperty("servlet"),
      "com.norlabex.ServletMapping is set to [{0}]");

    ShipsLog.out.asTrace(
      "",
      bp.getProperty("initial process"),
      "gtxInitialProcess is set to [{0}]");

    ShipsLog.out.asTrace(
      "",
      bp.getProperty("UnifiedAcceptorRequest"),
      "UnifiedAcceptorRequest is set to [{0}]");

    ShipsLog.out.asTrace("", "Finished setting builder properties...");

    // The timed span covers only form collection and markup generation, not property setup;
    // sendResponseText reports it as WebClientTimeTaken.
    webStartTime = System.currentTimeMillis();
    IFormDescriptor ifd =
      sessionState.getLastDisplayedForm(windowDesignation);

    IFormDescriptor baseIfd = sessionState.getBaseForm(windowDesignation);
    IFormDescriptor popupIfds[] = sessionState.getPopupForms(windowDesignation);
    IFormDescriptor divIds[] = sessionState.getDivFragmentForms(windowDesignation);
    IAffirmationDescriptor affirmation = sessionState.getAffirmation();
    IInformationDescriptor information = sessionState.getInformation();
    // The sent inner forms are reset after the window's forms are read and before the builder is
    // created.
    sessionState.resetSentInnerForms(windowDesignation);
    IPageBuilder pageBuilder =
      bf.createBuilder(
        myPlatform,
        sessionState,
        ifd,
        bp,
        baseIfd,
        popupIfds,
        divIds,
        affirmation,
        information);
    this.responseText = pageBuilder.getMarkup();

    webEndTime = System.currentTimeMillis();
    // With AJAX on, the builder's form state is cleared after the markup is produced and before
    // the builder is stored in the session.
    if(SystemProperties.getValueAsBoolean("webClient.ajax.ajaxOn")) {
      // clear the form state from the page builder
      pageBuilder.clearFormState();
    }
    userSession.setAttribute("lastPageBuilder", pageBuilder);

    ShipsLog.out.asTrace("KEY", "Finished building response page. Responding...");
    return bp;
  }

  /**
   * Only the exact values "jsr168" and "WSRP" are recognised; any other portletContext adds no
   * properties. JSR 168 requests also get the action URL, layout policy and component prefix when
   * present.
   */
  private void setPortletContextProperties(
    HttpServletRequest servletRequest,
    BuilderProperties bp,
    String portletContext) {
    /* propagate jsr compliance to builder for portlets */
    if (portletContext.equals("jsr168")) {
      ShipsLog.out.asTrace("", "JSR 168 compliant portlet request detected");
      bp.setProperty("portletContext", portletContext);
      retrievePortletActionURL(servletRequest, bp);
      String layoutPolicy = servletRequest.getParameter("portletLayoutPolicy");
      setPortletLayoutPolicy(bp, layoutPolicy);
      String portletComponentPrefix =
        servletRequest.getParameter("portletComponentPrefix");
      if (portletComponentPrefix != null) {
        bp.setProperty("portletComponentPrefix", portletComponentPrefix);
      }
    }
    /* propagate WSRP compliance to builder for portlets */
    else if (portletContext.equals("WSRP")) {
      ShipsLog.out.asTrace("", "WSRP compliant portlet request detected");
      bp.setProperty("portletContext", portletContext);
    }
  }

  private void setPortletLayoutPolicy(BuilderProperties bp, String layoutPolicy) {
    if (layoutPolicy != null) {
      bp.setProperty("portletLayoutPolicy", layoutPolicy);
    }
  }

  /**
   * Looks up the portlet's action URL among the session attributes by name match and copies it
   * into the builder properties.
   */
  private void retrievePortletActionURL(
    HttpServletRequest servletRequest,
    BuilderProperties bp) {
    /* search for the portlet's action url in session and set property in builder */
    HttpSession session = servletRequest.getSession();
    if (session != null) {
      String portletComponent_Underscores =
        servletRequest.getParameter("portletComponentPrefix");
      if (portletComponent_Underscores == null) {
        return;
      }
      // The first and last characters are dropped, so "_abc_" becomes "abc"; an absent parameter
      // leaves the action URL unset, and a present one must be at least two characters long.
      String portletComponent =
        portletComponent_Underscores.substring(
          1,
          portletComponent_Underscores.length() - 1);
      Enumeration attNames = session.getAttributeNames();
      // Every attribute name containing both "portletActionURL" and the stripped prefix sets the
      // property, so when several match, the last one enumerated wins. A prefix of "__" strips to
      // an empty string, which every name contains.
      while (attNames.hasMoreElements()) {
        String attName = (String) attNames.nextElement();
        int attrIndex = attName.indexOf("portletActionURL");
        int compIndex = attName.indexOf(portletComponent);
        if ((attrIndex != -1) && (compIndex != -1)) {
          bp.setProperty("portletActionURL", (String) session.getAttribute(attName));
        }
      }
    }
  }

  private void resetWebStartEndTimes() {
    this.webStartTime = 0;
    this.webEndTime = 0;
  }

  /**
   * When neither formWidth nor formHeight is sent, the scroll sizes sWidth and sHeight are used
   * instead and hasResized is forced to "true". If only one form size is sent, no fallback is
   * looked up, so formWidth=800 alone gives formHeight "0".
   */
  private void setResizingProperties(HttpServletRequest servletRequest, BuilderProperties bp) {
    String hasResized = servletRequest.getParameter("hasResized");
    String formWidth = servletRequest.getParameter("formWidth");
    String formHeight = servletRequest.getParameter("formHeight");
    if (formWidth == null && formHeight == null)
    {
      // possibly scroll resize
      formWidth = servletRequest.getParameter("sWidth");
      formHeight = servletRequest.getParameter("sHeight");
      hasResized = "true";
    } 
    // The resize flag is stored under the key "hasResized"; a missing value becomes "false" and missing
    // sizes become "0".
    bp.setProperty("hasResized", hasResized == null ? "false" : hasResized);
    bp.setProperty("formWidth", formWidth == null ? "0" : formWidth);
    bp.setProperty("formHeight", formHeight == null ? "0" : formHeight);
  }

  /**
   * Hands the request to the given URL. Failures are only printed, and the caller still treats the
   * reply as handled.
   */
  private void forward(
    HttpServletRequest servletRequest,
    HttpServletResponse servletResponse,
    String url) {
    RequestDispatcher rd = servletRequest.getRequestDispatcher(url);

    try {
      rd.forward(servletRequest, servletResponse);
    }
    catch (java.io.IOException ioe) {
      ioe.printStackTrace(System.err);
    }
    catch (javax.servlet.ServletException se) {
      se.printStackTrace(System.err);
    }
  }

  /**
   * Writes responseText as UTF-8 with no-cache headers, an optional performance report, the
   * platform's content type and the exact byte length, then closes the stream.
   */
  private void sendResponseText(
    HttpServletResponse servletResponse,
    ISessionState sessionState,
    IAgent agent) throws java.io.IOException, java.io.UnsupportedEncodingException {
    // get the output stream for the response
    OutputStream out = servletResponse.getOutputStream();
    // The markup is encoded before the headers are set, so Content-Length counts bytes, not
    // characters: "é" counts as 2.
    byte[] responseBytes = this.responseText.getBytes("UTF-8");
    servletResponse.setHeader("Server", "GT-X7 1.8");
    servletResponse.setHeader(
      "EventInteractionID",
      requestProcessor.getEventInteractionID() + "");
    /* Report server-side GT-X7 time to complete transaction */
    if (SystemProperties
      .getInstance()
      .getValue("webClient.collectPerformanceData")
      .equals("true")) {
      long stopTime = System.currentTimeMillis();
      // ServerTimeTaken spans from the request processor's start time to now. WebClientTimeTaken
      // is the page-build span; for example, a start of 1000 and an end of 1250 give 250.
      long serverTimeTaken = stopTime - requestProcessor.getStartTime();
      servletResponse.setHeader("ServerTimeTaken", serverTimeTaken + "");
      long clientTime = webEndTime - webStartTime;
      servletResponse.setHeader("WebClientTimeTaken", clientTime + "");
      try {
        ShipsLog.out.asTrace("", "WEBLOG " + clientTime + " " + serverTimeTaken);
      }
      catch (java.lang.NullPointerException npe) {
        ShipsLog.out.asTrace("", "WEBLOG " + clientTime + " " + serverTimeTaken);
      }
    }

    servletResponse.setHeader("Cache-Control", "no-cache, no-store");
    servletResponse.setHeader("Pragma", "no-cache");
    servletResponse.setHeader("Expires", "0");
    servletResponse.setHeader(
      "Content-Type",
      agent.getPlatform().getHttpContentType() + "; charset=UTF-8");

    servletResponse.setHeader("Content-Length", "" + responseBytes.length);
    // Content-Language is sent only for a non-blank session locale.
    if (sessionState.getLocale() != null
      && !sessionState.getLocale().trim().equals("")) {
      servletResponse.setHeader("Content-Language", sessionState.getLocale());
    }
    // The stream is closed after the write, so nothing more can be added to this reply.
    out.write(responseBytes);
    out.flush();
    out.close();
  }

  /**
   *  Fetch the value of the gtxInitialProcess parameter.
   *
   * @param servletRequest
   *                  Current HTTP request.
   *
   * @return  String value of gtxInitialProcess parameter.
   */
  protected static String getInitialProcess(HttpServletRequest servletRequest) {
    // An absent gtxInitialProcess parameter is returned as an empty string, never null.
    String initialProcess = servletRequest.getParameter("gtxInitialProcess");

    if (initialProcess == null) {
      initialProcess = "";
    }

    return initialProcess;
  }

  /**
   * Send a response to this client.
   *
   * @param commandDescriptors The commands for this client.
   * @param redepositedCommandDescriptors
   *
   * @see com.norlabex.common.comms.IResponseUpdater
   *        #sendResponse(com.norlabex.common.comms.ISendCommandDescriptorsList,
   *							com.norlabex.common.comms.ISendCommandDescriptorsList)
   */
  @Override
  public void sendResponse(
    ISendCommandDescriptorsList commandDescriptors,
    ISendCommandDescriptorsList redepositedCommandDescriptors) {
    // Called back through IResponseUpdater; the pushed commands are passed to respondToClient,
    // which produces the whole reply.
    respondToClient(commandDescriptors);
  }

  private boolean prgEnabled() {
	  // The post-redirect-get switch is read from system properties on every call, so a change
	  // applies to the next POST.
	  return SystemProperties.getValueAsBoolean("webclient.security.enableprg");
  }

}

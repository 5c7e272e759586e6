/*
 * Answers an AJAX refresh request by rebuilding the page for one window from the session state and
 * writing it as the whole response body, unless a redirect or a standard page takes over. The
 * constructor captures the request, response, session, agent and session state from the request
 * processor, so the session must already hold the "agent" and "SessionState" attributes.
 * respondToDevice then collects builder properties, adding resize and portlet settings from
 * request parameters. It picks one outcome: a pending redirect, a post-redirect-get redirect, the
 * page builder's markup, or an error or end page. The builder it creates is kept in the session as
 * "lastPageBuilder", where AJAXProcessor reads it back.
 */
package com.norlabex.httpClient.events;

import com.norlabex.common.bpd.base.Platform;
import com.norlabex.common.bpd.base.PlatformsTable;
import com.norlabex.common.channel.IAffirmationDescriptor;
import com.norlabex.common.channel.IFormDescriptor;
import com.norlabex.common.channel.IInformationDescriptor;
import com.norlabex.common.channel.ISessionState;
import com.norlabex.common.channel.builder.BuilderFactory;
import com.norlabex.common.channel.builder.BuilderProperties;
import com.norlabex.common.channel.builder.IPageBuilder;
import com.norlabex.common.channel.configuration.IClientSidePlatformConfigurable;
import com.norlabex.common.channel.configuration.IStandardPage;
import com.norlabex.common.channel.http.requestTranslator.StandardPages;
import com.norlabex.common.channel.platform.IAgent;
import com.norlabex.common.channel.web.properties.WebClientProperties;
import com.norlabex.common.comms.IUniversalController;
import com.norlabex.common.comms.client.IHttpRequestProcessor;
import com.norlabex.common.comms.event.IEventListener;
import com.norlabex.common.comms.event.IEventProcessor;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.httpClient.common.ClientAbortConstants;
import com.norlabex.httpClient.comms.AcceptorUtils;
import com.norlabex.systemProperties.SystemProperties;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Enumeration;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class AJAXLocalRefresh implements ILocalEvent {
	/**
	 * These fields are filled once by the constructor and read by respondToDevice, so each
	 * instance serves only the request it was built from.
	 */
	private HttpServletRequest servletRequest = null;
	private HttpServletResponse servletResponse = null;
	private HttpSession userSession = null;
	private ISessionState sessionState = null;
	private IHttpRequestProcessor requestProcessor = null;
	private IAgent agent = null;
	private boolean urlRewrite = false;
	
	public AJAXLocalRefresh(IHttpRequestProcessor irp) {
		servletRequest = irp.getHttpServletRequest();
		servletResponse = irp.getHttpServletResponse();
		userSession = irp.getUserSession();
		agent = (IAgent) userSession.getAttribute("agent");
		sessionState = (ISessionState) userSession.getAttribute("SessionState");
		requestProcessor = irp;
		urlRewrite = irp.getUrlRewriteSetting();
		// When the client cannot keep cookies, URL rewriting is forced on whatever the processor's
		// own setting is, and this flag goes into the builder properties.
		if (irp.hasNoCookieSupport()) {
			urlRewrite = true;
		}
	}
	
	@Override
	public IEventProcessor getEventProcessor() {
		return null;
	}
	
	@Override
	public IEventListener getEventListener() {
		return null;
	}
	
	@Override
	public void respondToDevice() {
		try {
			Platform myPlatform = agent.getPlatform();
			PlatformsTable platformsTable = agent.getPlatformsTable();
			// The properties created here are extended below and then passed to every page builder
			// made by this request.
			BuilderProperties bp = BuilderPropertiesBuilder.createMainBuilderProperties(servletRequest, urlRewrite, requestProcessor, userSession);
			BuilderFactory bf = new BuilderFactory(platformsTable);
			// Resize parameters are copied only when server-side resizing is on for this session
			// state.
			if (WebClientProperties.isServerSideResizing(sessionState, true)) {
				setResizingProperties(servletRequest, bp);
			}
			String portletContext = servletRequest.getParameter("portletContext");
			if (portletContext != null) {
				setPortletContextProperties(servletRequest, bp, portletContext);
			}
			
			// The agent's platforms table is published in the acceptor context under a fixed key
			// so other code sharing that context can read it.
			requestProcessor.getAcceptorContext().setAttribute("com.norlabex.PlatformsTable", platformsTable);
			String windowDesignation = servletRequest.getParameter("window");
			if (windowDesignation == null) {
				windowDesignation = "primaryWindow";
			}
			// A window with no displayed form cannot be rebuilt, so this flag sends the request to
			// the error page or the end page instead.
			boolean nothingDisplayed = sessionState.getDisplayedFormsNumber(windowDesignation) < 1;
			boolean uncaughtException = sessionState.isUncaughtException();
			String responseText = null;
			IClientSidePlatformConfigurable ipc = sessionState.getPlatformConfiguration();
			String redirectUrl = ipc.consumeRedirectUrl();
			// A pending redirect takes priority over every other outcome: no markup is built, no
			// body is written and the session release flag is left unchanged.
			if (redirectUrl != null) {
				ShipsLog.out.asInfo("Redirecting to " + redirectUrl);
				try {
					servletResponse.sendRedirect(redirectUrl);
				} catch (IOException ioe) {
					ShipsLog.out.asError(ioe);
				}
			} else {
				// With post-redirect-get enabled, a POST is answered only with a redirect to a
				// clean URI, so nothing is rendered for that request.
				if (prgEnabled() && "POST".equals(servletRequest.getMethod())) {
					try {
						AcceptorUtils.redirectToCleanURI(servletRequest, servletResponse, "");
					} catch (IOException e) {
						ShipsLog.out.asError(e);
					}
				} else {
					boolean sendOutput = true;
					if (nothingDisplayed == false) {
						IFormDescriptor ifd = sessionState.getLastDisplayedForm(windowDesignation);
						IFormDescriptor baseIfd = sessionState.getBaseForm(windowDesignation);
						IFormDescriptor[] popupIfds = sessionState.getPopupForms(windowDesignation);
						IFormDescriptor[] divIds = sessionState.getDivFragmentForms(windowDesignation);
						IAffirmationDescriptor affirmation = sessionState.getAffirmation();
						IInformationDescriptor information = sessionState.getInformation();

						// Order matters here: inner-form tracking is reset before the builder is
						// created, and firstPaneInSnSFromOtherLM is true only while getMarkup
						// runs, then set back to false.
						sessionState.resetSentInnerForms(windowDesignation);
						IPageBuilder pageBuilder = bf.createBuilder(myPlatform, sessionState, ifd, bp, baseIfd, popupIfds, divIds, affirmation, information);
						// Stored so AJAXProcessor.processCommandDescriptors can pass the same
						// builder to MultipartJSON on later requests.
						userSession.setAttribute("lastPageBuilder", pageBuilder);
						
						sessionState.firstPaneInSnSFromOtherLM(true);
						
						responseText = pageBuilder.getMarkup();
						sessionState.firstPaneInSnSFromOtherLM(false);

						// Form state is cleared only after the markup string has been taken from
						// the builder.
						pageBuilder.clearFormState();
					} else if (uncaughtException) {
						IStandardPage standPage = StandardPages.getErrorPage(sessionState, agent.getBasicFamily().getName()); // use the error page
						AcceptorUtils.removeJSESSIONIDCookie(servletResponse);
						// Inline markup is written like a built page; without it the request is
						// forwarded to the page URL, which produces the response itself, so
						// sendOutput is cleared to keep a second body from being written.
						if (standPage.getMarkup() != null) {
							responseText = standPage.getMarkup();
						} else {
							forward(servletRequest, servletResponse, standPage.getURL());
							sendOutput = false;
						}
						// Both standard-page branches remove the JSESSIONID cookie and tell the
						// request processor the session must be released.
						requestProcessor.setSessionReleaseRequired(true);
					} else {
						IStandardPage standPage = StandardPages.getEndPage(sessionState, agent.getBasicFamily().getName());
						AcceptorUtils.removeJSESSIONIDCookie(servletResponse);
						if (standPage.getMarkup() != null) {
							responseText = standPage.getMarkup();
						} else {
							forward(servletRequest, servletResponse, standPage.getURL());
							sendOutput = false;
						}
						requestProcessor.setSessionReleaseRequired(true);
					}
					ShipsLog.out.asDebug("", "Responding to agent's ajax local REFRESH...");
					if (sendOutput) {
						IUniversalController universalController = (IUniversalController) userSession.getAttribute("controller");
						// Redeposited push descriptors and the sending-failed flag are cleared
						// just before the body is written.
						universalController.getServerPushController().clearRedepositedPushDescriptors();
						sessionState.setSendingToClientFailed(false);
						OutputStream out = servletResponse.getOutputStream();
						// Content-Length uses the UTF-8 byte count rather than the character
						// count: "é" is one character but two bytes.
						byte[] responseBytes = responseText.getBytes("UTF-8");
						servletResponse.setHeader("Server", "GT-X7 1.8");
						long stopTime = System.currentTimeMillis();
						// Milliseconds since the request processor's start time; a start of 1000
						// and a stop of 1250 give the header "250".
						long serverTimeTaken = (stopTime - requestProcessor.getStartTime());
						servletResponse.setHeader("ServerTimeTaken", serverTimeTaken+ "");
						// These three headers keep any cache from serving stale refresh markup.
						servletResponse.setHeader("Cache-Control", "no-cache, no-store");
						servletResponse.setHeader("Pragma", "no-cache");
						servletResponse.setHeader("Expires", "0");
						servletResponse.setHeader("Content-Type", agent.getPlatform().getHttpContentType() + "; charset=UTF-8");
						servletResponse.setHeader("Content-Length", "" + responseBytes.length);
						
						// set the language of the locale if present
						if (sessionState.getLocale() != null && !sessionState.getLocale().trim().equals("")) {
							//set Content-Language
							servletResponse.setHeader("Content-Language", sessionState.getLocale());
						}
						out.write(responseBytes);
						out.flush();
						out.close();
					}
				}
			}
			ShipsLog.out.asDebug("", "Responded to agent's ajax local REFRESH.");
		} catch (IOException ioe) {
			// Exceptions that ClientAbortConstants recognises from their text are dropped
			// silently; any other I/O failure is printed to standard error.
			if (!ClientAbortConstants.canIgnoreException(ioe.toString())) { 
				ioe.printStackTrace(System.err);
			}
		}
	}

	private boolean prgEnabled() {
		return SystemProperties.getValueAsBoolean("webclient.security.enableprg");
	}

	/**
	 * Failures are printed rather than rethrown, so respondToDevice carries on and still clears
	 * sendOutput.
	 */
	private void forward(HttpServletRequest servletRequest, HttpServletResponse servletResponse, String url) {
		RequestDispatcher rd = servletRequest.getRequestDispatcher(url);
		try {
			rd.forward(servletRequest, servletResponse);
		} catch (IOException ioe) {
			ioe.printStackTrace(System.err);
		} catch (ServletException se) {
			se.printStackTrace(System.err);
		}
	}
	
	private void setResizingProperties(HttpServletRequest servletRequest, BuilderProperties bp) {
		String hasResized = servletRequest.getParameter("hasResized");
		String formWidth = servletRequest.getParameter("formWidth");
		String formHeight = servletRequest.getParameter("formHeight");
		// Missing parameters get defaults, so the builder always sees all three keys: "false" for
		// hasResized and "0" for each dimension.
		bp.setProperty("hasResized", hasResized == null ? "false" : hasResized);
		bp.setProperty("formWidth", formWidth == null ? "0" : formWidth);
		bp.setProperty("formHeight", formHeight == null ? "0" : formHeight);
	}
	
	private void setPortletContextProperties(HttpServletRequest servletRequest, BuilderProperties bp, String portletContext) {
		// Only the exact values "jsr168" and "WSRP" are recognised, and any other value adds
		// nothing; only jsr168 also copies the action URL, layout policy and component prefix.
		if (portletContext.equals("jsr168")) {
			ShipsLog.out.asTrace("", "JSR 168 compliant portlet request detected");
			bp.setProperty("portletContext", portletContext);
			retrievePortletActionURL(servletRequest, bp);
			String layoutPolicy = servletRequest.getParameter("portletLayoutPolicy");
			setPortletLayoutPolicy(bp, layoutPolicy);
			String portletComponentPrefix = servletRequest.getParameter("portletComponentPrefix");
			if (portletComponentPrefix != null) {
				bp.setProperty("portletComponentPrefix", portletComponentPrefix);
			}
		} else if (portletContext.equals("WSRP")) {
			ShipsLog.out.asTrace("", "WSRP compliant portlet request detected");
			bp.setProperty("portletContext", portletContext);
		}
	}
	
	private void retrievePortletActionURL(HttpServletRequest servletRequest, BuilderProperties bp) {
		HttpSession session = servletRequest.getSession();
		if (session != null) {
			String portletComponent_Underscores = servletRequest.getParameter("portletComponentPrefix");
			// the prefix is wrapped in one delimiter character on each side
			if (portletComponent_Underscores == null || portletComponent_Underscores.length() < 2) {
				return;
			}
			// Strips the first and last character, so "_p1_" becomes "p1".
			String portletComponent = portletComponent_Underscores.substring(1, portletComponent_Underscores.length() - 1);
			Enumeration attNames = session.getAttributeNames();
			while (attNames.hasMoreElements()) {
				String attName = (String) attNames.nextElement();
				// Any attribute whose name contains both "portletActionURL" and the component
				// matches, and if several match, the last one enumerated wins. A prefix of exactly
				// two characters gives an empty component, which indexOf finds in every name.
				int attrIndex = attName.indexOf("portletActionURL");
				int compIndex = attName.indexOf(portletComponent);
				if (attrIndex != -1 && compIndex != -1) {
					bp.setProperty("portletActionURL", (String) session.getAttribute(attName));
				}
			}
		}
	}
	
	private void setPortletLayoutPolicy(BuilderProperties bp, String layoutPolicy) {
		if (layoutPolicy != null) {
			bp.setProperty("portletLayoutPolicy", layoutPolicy);
		}
	}

}

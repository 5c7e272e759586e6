/*
 * Builds the BuilderProperties for a page response from the servlet request, the acceptor context
 * and the user session. The properties are the URL-rewrite flag, the forwarding origin, the
 * context and servlet mapping, the initial process and, for unified acceptor requests, that marker
 * and the cleaned query string. Its single static method is called by ClientEventListener while it
 * builds a response page.
 */
package com.norlabex.httpClient.events;

import com.norlabex.common.channel.builder.BuilderProperties;
import com.norlabex.common.comms.client.IHttpRequestProcessor;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.httpClient.comms.AcceptorUtils;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 * Creates new BuilderProperties object.
 *
 */

class BuilderPropertiesBuilder {

  /**
	 * Create a new BuilderProperties object for the interaction
	 *  
	 * @param servletRequest
	 * @param urlRewrite
	 * @param requestProcessor
	 * @param userSession
	 * @return properties
	 */
	static BuilderProperties createMainBuilderProperties(
			HttpServletRequest servletRequest,
			boolean urlRewrite,
			IHttpRequestProcessor requestProcessor, HttpSession userSession) {

		BuilderProperties bp = new BuilderProperties();

		String initialProcess = AcceptorUtils.getInitialProcess(servletRequest, userSession);

		ShipsLog.out.asTrace("", "Setting builder properties...");

		ShipsLog.out.asTrace("", Boolean.valueOf(urlRewrite), "URLRewrite is set to [{0}]");

		// The urlRewrite property is only added when rewriting is on; otherwise it is absent
		// rather than "false".
		if (urlRewrite) {
			bp.setProperty("urlRewrite", "true");
		}

		String contextName =
		  (String) requestProcessor.getAcceptorContext()
          .getAttribute("com.norlabex.ContextName");
		String servletName =
			(String) requestProcessor.getAcceptorContext()
				.getAttribute("com.norlabex.ServletMapping");

		String unifiedAcceptorRequest =
		  (String) servletRequest.getAttribute("UnifiedAcceptorRequest");
		
		
		// The proxy header wins when present; otherwise the forwardedFrom request attribute must
		// be set, because toString() is called on it directly.
		if (servletRequest.getHeader("x-original-request-uri") != null) {
			bp.setProperty("forwardedFrom", servletRequest.getHeader("x-original-request-uri"));
		} else {
			bp.setProperty("forwardedFrom", servletRequest.getAttribute("forwardedFrom").toString());
		}

		// If either mapping attribute is missing, both become empty, so a page never receives one
		// without the other.
		if (contextName == null || servletName == null) {
			contextName = "";
			servletName = "";
		}

		bp.setProperty("context", contextName);
		bp.setProperty("servlet", servletName);
		bp.setProperty("initial process", initialProcess);

		// Both unified-acceptor properties are added together and only when the request attribute
		// exists.
		if (unifiedAcceptorRequest != null) {
			bp.setProperty("UnifiedAcceptorRequest", unifiedAcceptorRequest);
			// the query that names the logical session and window the page posts back to
			bp.setProperty("UnifiedAcceptorQueryString", AcceptorUtils.getCleanQueryString(servletRequest));
		}

		return bp;
	}
}

/*
 * Writes an HTML status page for the acceptor servlet it is given. The page covers the servlet and
 * server versions, the component environment's naming bindings, the servlet context attributes,
 * context and servlet init parameters, the servlet name and the request's auth type. Each section
 * is printed straight to the response writer in a fixed order. A naming failure is logged and only
 * leaves that section short; the rest of the page is still written.
 */
package com.norlabex.httpClient.comms.requests;

import com.norlabex.common.util.ProductInfo;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.httpClient.comms.Acceptor;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;

import javax.naming.Binding;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingEnumeration;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ItIsWorkingRequest implements IRequest {

	/**
	 * Source of the servlet context, servlet config and init parameters shown on the page.
	 */
	private Acceptor acceptor;

	public ItIsWorkingRequest (Acceptor acceptor) {
		this.acceptor = acceptor;
	}

	/**
	 * The servlet API returns raw Enumerations, so assigning them to Enumeration<String> needs an
	 * unchecked conversion.
	 */
	@SuppressWarnings("unchecked")
	public void processRequest (HttpServletRequest request, HttpServletResponse response) {

		Enumeration<String> enumeration;
		try {

			response.setContentType("text/html");
			// All three headers keep browsers and proxies from caching the page, so each visit
			// shows the current state.
			response.setHeader("Cache-Control", "no-cache, no-store");
			response.setHeader("Pragma", "no-cache");
			response.setHeader("Expires", "0");
			final PrintWriter out = response.getWriter();
			out.println("<html>");
			out.println("<head>");
			out.println("    <title>cPP HTTP Acceptor</title>");
			out.println("    <link rel=\"stylesheet\" href=\"/cPP/css/styles.css\" type=\"text/css\" />");
			out.println("</head>");
			out.println("<body>");
			out.println("<h1> HTTP Acceptor Status Page</h1>");
			out.println("<div class=\"gtx\">");
			out.println("    <h2> Servlet information </h2>");
			out.println("    <span class=\"title\"> Servlet Runtime Version: </span>" + acceptor.getServletContext().getMajorVersion() + "." + acceptor.getServletContext().getMinorVersion() + "<br/>");
			out.println("    <span class=\"title\"> Server Information: </span>" + acceptor.getServletContext().getServerInfo() + "<br/>");
			out.println("    <span class=\"title\"> Servlet Context: </span>" + acceptor.getServletContext().getAttribute("com.norlabex.ContextName") + "<br/>");
			out.println("    <span class=\"title\"> Servlet Name: </span>" + acceptor.getServletContext().getAttribute("com.norlabex.ServletMapping") + "<br/>");
			out.println("</div>");
			out.println("<div class=\"gtx\">");
			out.println("    <h2> Environment bindings </h2>");
            // Declared outside the try so the finally block can close whichever of the two was
            // opened.
            Context initCtx = null;
            NamingEnumeration ne = null;
            try {
                // list all bindings of the component environment
                initCtx = new InitialContext();
                // Lists every binding under java:comp/env, printing each name with the bound
                // object's string form.
                ne = initCtx.listBindings("java:comp/env");
                while (ne.hasMoreElements()) {
                    final Binding b = (Binding) ne.nextElement();
                    out.println("    <span class=\"title\"> " + b.getName() + ": </span>" + b.getObject() + "<br/>");
                }
            } catch (Exception e) {
                ShipsLog.out.asError(e);
            } finally {
                // Each close sits in its own try, so a failure closing the enumeration still lets
                // the context be closed.
                try {
                    if (ne != null) ne.close();
                } catch (Exception e) {
                    ShipsLog.out.asError(e);
                }
                try {
                    if (initCtx != null) initCtx.close();
                } catch (Exception e) {
                    ShipsLog.out.asError(e);
                }
            }
			out.println("</div>");
			out.println("<div class=\"gtx\">");
			out.println("    <h2> Context Attributes </h2>");
			enumeration = acceptor.getServletContext().getAttributeNames();
			while (enumeration.hasMoreElements()) {
			    final String attrName = enumeration.nextElement();
			    String str = acceptor.getAttributeString(attrName);
			    // Long values are cut to 50 characters plus "...". A 120-character value shows its
			    // first 50 characters, then the ellipsis.
			    if (str.length() > 50) str = str.substring(0,50) + "...";
				out.println("    <span class=\"title\"> " + attrName + ": </span>" + str + "<br/>");
			}
			out.println("</div>");
			out.println("<div class=\"gtx\">");
			out.println("    <h2> Context Initial Parameters </h2>");
			enumeration = acceptor.getServletContext().getInitParameterNames();
			while (enumeration.hasMoreElements()) {
			    final String initParamName = enumeration.nextElement();
				out.println("    <span class=\"title\"> " + initParamName + ": </span>" + acceptor.getServletContext().getInitParameter(initParamName) + "<br/>");
			}
			out.println("</div>");
			out.println("<div class=\"gtx\">");
			out.println("    <h2> Initial Parameters </h2>");
			enumeration = acceptor.getInitParameterNames();
			while (enumeration.hasMoreElements()) {
			    final String initParamName = enumeration.nextElement();
				out.println("    <span class=\"title\"> " + initParamName + ": </span>" + acceptor.getInitParameter(initParamName) + "<br/>");
			}
			out.println("</div>");
			out.println("<div class=\"gtx\">");
			out.println("    <h2> Other </h2>");
			out.println("    <span class=\"title\"> Servlet name: </span>" + acceptor.getServletConfig().getServletName() + "<br/>");
			out.println("    <span class=\"title\"> Servlet Auth Type: </span>" + request.getAuthType() + "<br/>");
			out.println("</div>");
			out.println("<div id=\"copyright\">&copy; " + ProductInfo.getCompanyInfo() + " </div>");
			out.println("</body>");
			out.println("</html>");
		} catch (final IOException e) {
			ShipsLog.out.asError(e);
		}
	}
}

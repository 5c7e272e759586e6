/*
 * Serves SOAP requests over GET and POST by wrapping each request in a SoapHttpServletRequest. A
 * request with no path info gets a diagnostic status page, and any other request is authenticated
 * from the gtxUsername and gtxUserPassword parameters and then handed to a RequestProcessor.
 * Exceptions raised while processing are turned into a forward to the error page, a plain 404 body
 * or a forward to the expired page. Most of these paths also clean up the controller held in the
 * HTTP session and invalidate that session. The security store created in init is held in a field
 * and used by every login check.
 */
package com.norlabex.httpClient.comms;

import com.norlabex.common.channel.http.requestTranslator.StandardPages;
import com.norlabex.common.channel.http.requestTranslator.TranslationException;
import com.norlabex.common.channel.http.requestTranslator.UnsupportedRequestTypeException;
import com.norlabex.common.comms.CommunicationException;
import com.norlabex.common.comms.IUniversalController;
import com.norlabex.common.comms.ServerBusyException;
import com.norlabex.common.security.Crypt;
import com.norlabex.common.security.ISecurityStore;
import com.norlabex.common.security.SecurityStoreFactory;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.httpClient.events.RequestProcessor;
import com.norlabex.httpClient.exceptions.ProcessingException;
import com.norlabex.systemProperties.SystemProperties;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;

import javax.naming.Binding;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingEnumeration;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class SoapAcceptor extends AbstractAcceptor {
    
	private static final long serialVersionUID = -7945753182759486043L;
	/**
	 * Assigned once in init and read by login only when the security provider property is on, so
	 * init must run before any request is served.
	 */
	private ISecurityStore securityStore;

    public void init() throws ServletException {
        setupLicenseHandler("SOAPProcessKernel");
        // Created after the license handler is set up, and kept for the life of the servlet
        // instance.
        securityStore = SecurityStoreFactory.createStore();
    }

    /**
     * Passed to RequestProcessor in process as its handler name.
     */
    protected String getHandlerName() {
        return "V7SOAPHandler";
    }

    public void destroy() {
    }

    /**
     * Handles both GET and POST, since doPost delegates here. A null path info selects the status
     * page, and any path after the servlet mapping selects normal processing.
     */
    public void doGet(HttpServletRequest originalRequest, HttpServletResponse response) {
    	// Everything downstream, including the error replies, sees the wrapper rather than the
    	// container's request.
    	HttpServletRequest request = new SoapHttpServletRequest(this, originalRequest);
        // Taken before login so the time handed to RequestProcessor and the final debug line cover
        // the whole request.
        long startTime = System.currentTimeMillis();
        ShipsLog.out.asDebug("SOAPAcceptor - doGet started ...");
        boolean isForItIsWorkingPage = request.getPathInfo() == null;
        
        try {
            if (isForItIsWorkingPage) {
                replyWithItIsWorkingPage(request, response);
            } else {
                process(request, response, startTime);
            }
        } catch (CommunicationException ce) {
            // These three exception types share one reply, which releases the session before it
            // forwards to the error page.
            replyWithGeneralError(request, response, ce);
        } catch (TranslationException te) {
            replyWithGeneralError(request, response, te);
        } catch (ProcessingException pe) {
            replyWithGeneralError(request, response, pe);
        } catch (UnsupportedRequestTypeException urte) {
            // Printed to standard error rather than the log, and the session is left in place
            // before the 404 body is written.
            urte.printStackTrace(System.err);
            replyWithNotFound(response);
        } catch (IllegalStateException ise) {
            // Unlike the general case below, this path logs and forwards to the expired page
            // without releasing the session.
            ShipsLog.out.asError(ise);
            replyWithExpiredPage(request, response);
        } catch (Exception e) {
            // Any other Exception, including IOException from the status page, releases the
            // session first and then forwards to the expired page.
            ShipsLog.out.asError(e);
            releaseUserSession(request);
            replyWithExpiredPage(request, response);
        }
        
        // Reached after every outcome that ends with an Exception or with normal completion,
        // because each such exception is caught above.
        ShipsLog.out.asDebug("SOAPAcceptor - doGet completed in " + (System.currentTimeMillis() - startTime) + " ms");
    }

    private void process(HttpServletRequest request, HttpServletResponse response, long startTime) throws ProcessingException, TranslationException,
            UnsupportedRequestTypeException, CommunicationException, ServerBusyException {

        // Credentials arrive as plain request parameters, and the password is expected in the form
        // Crypt.decrypt accepts.
        String username = request.getParameter("gtxUsername");
        String password = request.getParameter("gtxUserPassword");
        
		// Missing parameters become empty strings, so login always receives non-null values and
		// its -1 branch is never taken from here.
		if (username == null) {
			username = "";
		}
		if (password == null) {
			password = "";
		}
	    int loginResult = login(username, password);
        if (!successfulLogin(loginResult)) {
        	// A failed login answers 401 with no body and leaves any existing session untouched.
        	log("SOAPAcceptor.doGet() - login as username ["+username+"] failed, credentials incorrect. Exiting...");
        	response.setStatus(HttpServletResponse.SC_UNAUTHORIZED);
        	return;
        }

        // Marks this processor as serving SOAP. The remaining settings come from this servlet's
        // context and handler name.
        boolean isSOAP = true;
        RequestProcessor processor = new RequestProcessor(request, response, getServletContext(), isSOAP, getHandlerName());
        processor.setStartTime(startTime);
        processor.processRequest();

        // Runs only when processRequest returns normally. When it throws, doGet's catch blocks
        // decide whether the session is released.
        releaseUserSession(request);
    }

    /**
     * Returns a numeric code for successfulLogin to judge. Security off gives 1 for any input,
     * including empty or null credentials. With security on, a null argument gives -1, an
     * exception from decryption or the store is logged and gives 0, and otherwise the store's own
     * code is returned.
     */
    private int login(String username, String password) {
        int loginResult = 0;
        boolean securityOn = SystemProperties.getInstance().getValueAsBoolean("kernel.securityprovider.enabled");
        if (securityOn) {
        	if (username != null && password != null) 
	        	try {
	        		// The password is decrypted before it reaches the store, so the request must
	        		// carry it in encrypted form.
	        		loginResult = securityStore.login(username, Crypt.decrypt(password));
	        	} catch (Exception e) {
                    ShipsLog.out.asError(e);
                    loginResult = 0;
                }
        	else
        		loginResult = -1;
        } else {
        	loginResult = 1; 
        }
        return loginResult;
    }

	/**
	 * Accepts exactly the codes 1, 16 and 17. Every other code, including 0 and -1 from login,
	 * counts as a failure.
	 */
	private static boolean successfulLogin(int login) {
		if(login != 1 && login != 17 && login != 16) 
			return false;
		return true;
	}

	/**
	 * Forwards to the standard expired page. A forward on an already committed response throws
	 * IllegalStateException, which is only logged here, like the I/O and servlet failures.
	 */
	private void replyWithExpiredPage(HttpServletRequest req, HttpServletResponse r) {
        try {
            String pageUrl = StandardPages.getExpiredPageUrl(req);
            RequestDispatcher rd = req.getRequestDispatcher(pageUrl);
            rd.forward(req, r);
        } catch (IOException ioe) {
            ShipsLog.out.asError(ioe);
        } catch (ServletException se) {
            ShipsLog.out.asError(se);
        } catch (IllegalStateException ise) {
            ShipsLog.out.asError(ise);
        }
    }

    private void replyWithGeneralError(HttpServletRequest request, HttpServletResponse response, Exception exception) {
        // The session is released before logging and forwarding, so the error page runs without
        // the user's controller.
        releaseUserSession(request);

        ShipsLog.out.asError(exception);

        try {
            // Forward failures are only logged, and in that case the client may receive an empty
            // or partial response.
            String pageUrl = StandardPages.getErrorPageUrl(request);
            RequestDispatcher rd = request.getRequestDispatcher(pageUrl);
            rd.forward(request, response);
        } catch (IOException ioe) {
            ShipsLog.out.asError(ioe);
        } catch (ServletException se) {
            ShipsLog.out.asError(se);
        } catch (IllegalStateException ise) {
            ShipsLog.out.asError(ise);
        }
    }

    /**
     * The status is set before any body is written so that it still takes effect.
     */
    private void replyWithNotFound(HttpServletResponse r) {
        r.setStatus(HttpServletResponse.SC_NOT_FOUND);
        try {
            // Uses the output stream rather than the writer. If the writer was already obtained
            // for this response, the servlet API throws IllegalStateException here, and that is
            // caught and logged below.
            PrintWriter out = new PrintWriter(r.getOutputStream());
            out.println("<html>");
            out.println("<head><title>Resource not found</title></head>");
            out.println("<body><p>Resource Not Found</p></body>");
            out.println("</html>");
            out.flush();
            out.close();
        } catch (IOException ioe) {
            ShipsLog.out.asError(ioe);
        } catch (IllegalStateException ise) {
            ShipsLog.out.asError(ise);
        }

    }

    private void releaseUserSession(HttpServletRequest request) {
        // Looks up only an existing session, so a request that never had a session leaves nothing
        // to release.
        HttpSession us = request.getSession(false); // don't create session
        try {
            if (us != null) {
                // The controller is cleaned up before invalidation, while it can still be read
                // from the session.
                IUniversalController iuc = (IUniversalController) us.getAttribute("controller");
                if (iuc != null)
                   iuc.cleanUp();
                us.invalidate(); // unbinds everything
            }
        } catch (IllegalStateException ise) { // Session already invalidated.
            // Printed to standard error and otherwise ignored, so releasing an already invalidated
            // session is harmless to the caller.
            ise.printStackTrace();
        }
    }

    public void doPost(HttpServletRequest request, HttpServletResponse response) {
        doGet(request, response);
    }

    /**
     * Always writes the servlet version and server info. The remaining details appear only after a
     * successful login, and an IOException from getWriter propagates to doGet.
     */
    private void replyWithItIsWorkingPage(HttpServletRequest request, HttpServletResponse response) throws IOException {
        response.setContentType("text/html");
        PrintWriter out = response.getWriter();

        out.println("<html>");
        out.println("<head><title>Soap Client Acceptor [ItIsWorking]</title>");
        out.println("<style>");
        out.println(" .GTX_TITLE { font-size:14pt; font-weight:bold; color:darkblue; } ");
        out.println(" .GTX_NAME  { font-size:9pt; font-style:normal; color:black; font-weight:bold } ");
        out.println(" .GTX_VALUE { font-size:9pt; font-style:italic; color:blue; } ");
        out.println("</style>");
        out.println("</head>");
        out.println("<body>");
        out.println("<table cellspacing=4 cellpadding=2 width=100% height=100%>");
        out.println("<tr><td>");
        out.println("<span class=GTX_TITLE>The Soap Client Acceptor is Working!</span>");
        out.println("<hr>");
        out.println("<table width=100% bgcolor=lightgrey><tr><td>");
        out.println("<span class=GTX_NAME>Servlet Runtime Version</span>: <span class=GTX_VALUE>[" + getServletContext().getMajorVersion() + "."
                + getServletContext().getMinorVersion() + "]</span><br>");
        out.println("<span class=GTX_NAME>Server Information</span>: <span class=GTX_VALUE>[" + getServletContext().getServerInfo() + "]</span> <br>");
        out.println("</td></tr></table>");
        out.println("<hr>");
        // Passes the raw parameters, which may be null. With security on and a parameter missing,
        // login returns -1, and the page closes after the server table.
        if (!successfulLogin(login(request.getParameter("gtxUsername"), request.getParameter("gtxUserPassword")))) {
            out.println("</td></tr></table>");
            out.println("</body></html>");
            out.flush();
            out.close();
            return;
        }
        out.println("<table width=100% bgcolor=lightgrey><tr><td>");
        // read J2EE enc entries
        try {
            // A failure anywhere in the JNDI listing is logged, and the page goes on to the
            // context attributes.
            Context initCtx = new InitialContext();
            // Lists every binding under the component environment context and prints each name
            // with its bound object.
            NamingEnumeration ne = initCtx.listBindings("java:comp/env");
            while (ne.hasMoreElements()) {
                Binding b = (Binding) ne.nextElement();
                out.println("<span class=GTX_NAME>" + b.getName() + "</span>:<br> <span class=GTX_VALUE>[" + b.getObject() + "]</span> <br>");
            }
        } catch (Exception e) {
        	ShipsLog.out.asError(e);
        }
        out.println("</td></tr></table><hr>");
        out.println("<table width=100% bgcolor=gray><tr><td>");
        out.println("<h2>Context Attributes:</h2>");
        out.println("<table width=100% bgcolor=lightgrey><tr><td>");
        // display all of the servlet context attributes
        Enumeration attrNames = getServletContext().getAttributeNames();
        // Prints each servlet context attribute with its value in string form.
        while (attrNames.hasMoreElements()) {
            String attrName = (String) attrNames.nextElement();
            out.println("<span class=GTX_NAME>" + attrName + "</span>:<br> <span class=GTX_VALUE>[" + getServletContext().getAttribute(attrName)
                    + "]</span> <br>");
        }
        out.println("</td></tr></table>");

        out.println("<h2>Context Initial Parameters:</h2>");
        out.println("<table width=100% bgcolor=gray><tr><td>");

        // display all of the initial parameter values for the webapp context
        Enumeration paramNames = getServletContext().getInitParameterNames();
        // These are the web application's context parameters, not the servlet's own parameters.
        while (paramNames.hasMoreElements()) {
            String initParamName = (String) paramNames.nextElement();
            out.println("<span class=GTX_NAME>" + initParamName + "</span>:<br> <span class=GTX_VALUE>[" + getServletContext().getInitParameter(initParamName)
                    + "]</span> <br>");
        }
        out.println("</td></tr></table>");

        out.println("<p>");
        out.println("<table width=100% bgcolor=gray><tr><td>");

        out.println("<h2>Initial Parameters:</h2>");
        out.println("<table width=100% bgcolor=lightgrey><tr><td>");

        // display the servlet's own init parameters
        Enumeration servletParamNames = getInitParameterNames();
        // Reads the servlet's own init parameters from its ServletConfig.
        while (servletParamNames.hasMoreElements()) {
            String initParamName = (String) servletParamNames.nextElement();
            out.println("<span class=GTX_NAME>" + initParamName + "</span>:<br> [<span class=GTX_VALUE>" + getInitParameter(initParamName) + "]</span> <br>");
        }
        /* print inquiry info */
        out.println("</td></tr></table>");
        out.println("<table width=100% bgcolor=lightgrey><tr><td>");
        // Ends with the servlet's configured name and the request's authentication type. The type
        // prints as null when the request was not authenticated.
        out.println("<tt>Servlet name</tt>: [" + getServletConfig().getServletName() + "] <br>");
        out.println("<tt>Servlet Auth Type</tt>: [" + request.getAuthType() + "] <br>");
        out.println("</td></tr></table>");
        out.println("</td></tr></table>");
        out.println("</td>");
        out.println("</tr>");
        out.println("</table>");
        out.println("</body></html>");
        out.flush();
        out.close();
    }
}

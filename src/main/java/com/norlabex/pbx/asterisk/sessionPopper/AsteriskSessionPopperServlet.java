/*
 * Serves HTTP GET requests that start a call session. A request with no extra path returns a fixed
 * HTML page. Any request with an extra path passes the CALLID, CLI and DNS query parameters to a
 * session creator from the factory, stores that creator in the HTTP session and writes back the
 * session ID it returned. The factory can be replaced through the package-private setter.
 */
package com.norlabex.pbx.asterisk.sessionPopper;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class AsteriskSessionPopperServlet extends HttpServlet
{
	private static final long serialVersionUID = -6921468388295923361L;

	public static final String CALL_ID = "CALLID";
	public static final String CLI = "CLI";
	public static final String PHONE = "phone";
	public static final String DNS = "DNS"; 
	
	public static final String IS_WORKING_PAGE = "<HTML>" + 
			"     <HEAD>" + 
			"         <TITLE>Asterisk Session Popper Servlet</TITLE>" + 
			"     </HEAD>" + 
			"     <BODY>Asterisk Session Popper Servlet</BODY>" + 
			"</HTML>";


	
	public static final String SESSION_CREATOR = "SESSION_CREATOR";

	
	private ISessionCreatorFactory sessionCreatorFactory = new SessionCreatorFactory();
	
	
	protected void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException
	{
		// getPathInfo is null when the URL maps to the servlet with no trailing path, so such
		// requests only confirm the servlet is up and create no session.
		if(request.getPathInfo() == null)
		{
			respondToRequest(IS_WORKING_PAGE,response);
		}
		else
		{
			String callID = request.getParameter(CALL_ID);
			String cli = request.getParameter(CLI);
			String dns = request.getParameter(DNS);
			
			ISessionCreator client = sessionCreatorFactory.createSessionCreator();
			String sessionID = client.createSession(callID,cli,dns,PHONE);
			
			HttpSession session = request.getSession();
			// When the creator is a SessionCreator, storing it as a session attribute makes its
			// valueUnbound run when the attribute is removed or the session ends, which is what
			// cleans up its controller.
			session.setAttribute(SESSION_CREATOR,client);
			
			respondToRequest(sessionID,response);
		}
	}

	private void respondToRequest(String data, HttpServletResponse response) throws IOException
	{
		ServletOutputStream outStream = response.getOutputStream();
		// getBytes uses the platform default charset, and an empty session ID, which signals a
		// failed start, gives an empty response body.
		outStream.write(data.getBytes());
		outStream.flush();
		outStream.close();
	}


	void setSessionCreatorFactory(ISessionCreatorFactory sessionCreatorFactory)
	{
		this.sessionCreatorFactory = sessionCreatorFactory;
	}
	
}

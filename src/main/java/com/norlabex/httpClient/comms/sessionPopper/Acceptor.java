package com.norlabex.httpClient.comms.sessionPopper;

import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.httpClient.comms.AbstractAcceptor;
import com.norlabex.httpClient.comms.sessionPopper.client.popState.ISessionPopState;
import com.norlabex.httpClient.comms.sessionPopper.client.popState.ISessionPopStateFactory;
import com.norlabex.httpClient.comms.sessionPopper.client.popState.SessionPopException;
import com.norlabex.httpClient.comms.sessionPopper.client.popState.SessionPopStateFactory;
import com.norlabex.j2ee.comms.Handler;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Acceptor is the servlet which accepts session requests, runs the session pop
 * state machine and responds with the resulting session ID.
 * 
 * This servlet extends AbstractAcceptor which handles some common issues.
 * However, this particular implementation overrides the doGet() & init() methods.  
 * 
 */

@SuppressWarnings("unchecked")
public class Acceptor extends AbstractAcceptor {

  /**
	 * Serial version ID for this servlet.
	 */
	private static final long serialVersionUID = -8780024566306780063L;

	public static final String SESSION_POP_STATE = "SESSION_POP_STATE";
	
	/**
	 * This is returned to the client when no path info is given, as a health indicator.
	 */
	public static final String IS_WORKING_PAGE = "<HTML>"
			+ "     <HEAD>"
			+ "         <TITLE>Session Creator Acceptor</TITLE>"
			+ "     </HEAD>"
			+ "     <BODY>Session Creator Acceptor</BODY></HTML>";
	

	/**
	 * {@inheritDoc}
	 */
	@SuppressWarnings("unchecked")
	public void init() throws ServletException {

		// Missing init parameters default to empty strings, and URL rewriting defaults to "false".
		String contextName = getServletContext().getInitParameter("com.norlabex.ContextName");

		if (contextName == null) {

			contextName = "";
		}

		String servletName = getServletConfig().getInitParameter("com.norlabex.ServletMapping");

		if (servletName == null) {

			servletName = "";
		}
		
		String urlRewrite = getServletConfig().getInitParameter("com.norlabex.URLRewrite");

		if (urlRewrite == null) {

			urlRewrite = "false";
		}

		getServletContext().setAttribute("com.norlabex.ContextName", contextName);
		getServletContext().setAttribute("com.norlabex.ServletMapping", servletName);
		// Boolean.valueOf yields true only for "true", in any case; every other value disables
		// rewriting.
		getServletContext().setAttribute("com.norlabex.URLRewrite", Boolean.valueOf(urlRewrite));

		setupLicenseHandler("RemoteSession");

	}
	
	/**
	 * One factory per servlet instance, shared by all requests.
	 */
	private ISessionPopStateFactory factory = new SessionPopStateFactory();
	
	/**
	 * This method calls the ISessionPopState to pop the session and then respond to the client with a session ID.
	 */
	@Override
	@SuppressWarnings("unchecked")
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
	
		// If no path info, return the working page.
		if (request.getPathInfo() == null) {

			// A request without path info only gets the health page; no session is created or
			// touched.
			respondToRequest(IS_WORKING_PAGE, response);

		} else {
			
			Map parameterMap = convertFromStringArrayToStringMap(request.getParameterMap());

			// getSession() creates the session if needed, because the pop state must persist
			// across requests.
			HttpSession session = request.getSession();
			
			// Set up the state machine
			ISessionPopState currentState = 
				getNextSessionState(parameterMap, session);
			
			String sessionID = runStateAndReturnSessionID(currentState);

			// The state is stored even when runState failed, so the next request from this session
			// resumes from it.
			session.setAttribute(SESSION_POP_STATE, currentState);

			respondToRequest(sessionID, response);

		}
	}
	

	private String runStateAndReturnSessionID(ISessionPopState state) {

		// An empty ID is returned when the state throws SessionPopException.
		String sessionID = "";

		try {

			//Run the state
			state.runState();
			
			sessionID = state.getController().getSessionID();

		} catch (SessionPopException e) {

			// The exception is swallowed, so the client receives an empty body rather than an
			// error status.
			ShipsLog.out.asError("Session Creator Acceptor 63: session pop exception while executing state message:"+e.getMessage()); 
		}

		return sessionID;
	}

	/**
	 * This sets up the state machine to be able to retrieve the session pop state.
	 * It will process the session's state machine if one already exists,
	 * otherwise it will start from the beginning. If no session state has been found in the
	 * current session it will assume that this is a start-up request.
	 *
	 *  The Handler object will be used and initialised within this call
	 * 
	 * @return The session pop state to run for this request.
	 */
	private ISessionPopState getNextSessionState (
					Map parameterMap, 
					HttpSession session) {
	
		// Check the session to see if there's a state machine running
		ISessionPopState previousState = (ISessionPopState)session.getAttribute(SESSION_POP_STATE);
	
		//Retrieve the Handler to be used in this Servlet.
		Handler handler = getLicenceHandler();
		
		//This returns the session pop state to be used
		ISessionPopState currentState = 
			factory.getSessionPopState(
					previousState, 
					parameterMap,
					handler
			);
		
		return currentState;
	}

	/**
	 * Returns the licence Handler stored in the servlet context under this servlet's handler name.
	 *
	 * @return Handler
	 */
	protected Handler getLicenceHandler() {

		return (Handler)getServletContext().getAttribute(getHandlerName());
		
	}

	/**
	 * This method flattens a request parameter map, keeping the first value of each parameter.
	 * @param parameterMap
	 * @return
	 */
	private Map convertFromStringArrayToStringMap(Map parameterMap) {
		
		Map flatMap = new HashMap();

		Set entries = parameterMap.entrySet();
		Iterator itr = entries.iterator();

		while ( itr.hasNext() ) {

			Map.Entry nextKey = (Map.Entry)itr.next();

			String [] value = (String[])nextKey.getValue();

			// Only value[0] is kept, e.g. "?a=1&a=2" yields a=1.
			flatMap.put(nextKey.getKey(), value[0]);
		}

		return flatMap;
	}

	/**
	 * This is used to encapsulate the code required to respond to the client request.
	 * For this Servlet, this is just writing to the servlet output stream.
	 *
	 * @param data
	 * @param response
	 * @throws IOException
	 */
	private void respondToRequest(final String data, final HttpServletResponse response) 
		throws IOException {
		
		final ServletOutputStream outStream = response.getOutputStream();		
		// getBytes() uses the platform default charset.
		outStream.write(data.getBytes());
		outStream.flush();
		// Closing the stream ends the response body.
		outStream.close();

	}

	/**
	 * Package-private hook that replaces the default SessionPopStateFactory; it affects all later
	 * requests.
	 */
	void setSessionPopStateFactory(ISessionPopStateFactory factory) {
		this.factory = factory;
	}
	

	
	/**
	 * {@inheritDoc}
	 */
	protected String getHandlerName() {
		return "V7RemoteSessionHttpHandler";
	}
	
}

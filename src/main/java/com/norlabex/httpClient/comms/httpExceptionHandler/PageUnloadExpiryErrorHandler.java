package com.norlabex.httpClient.comms.httpExceptionHandler;

import com.norlabex.common.channel.http.requestTranslator.StandardPages;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.httpClient.comms.ProcessWindows;
import com.norlabex.httpClient.security.Authorisations;

import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * When the user hits "stop" to page reload the current page, for example,
 * we must not want to delete the entire session. Imagine when they hit stop
 * on a process page. For this reason, the PageExpired exception is thrown,
 * and this handler is responsible for deleting the best yet appropriate
 * amount of session information and to hand back to the client page unloader
 * an expired page.
 */
public class PageUnloadExpiryErrorHandler extends AbstractHttpExceptionHandler {
	
	/**
	 * Releases the top process window and closes the user session once
	 * the last process window is gone; otherwise clears the session attributes.
	 */
	public void processHttpException(HttpServletRequest request, 
									 HttpServletResponse response) {
		
		// -1 means there is no session, no process windows attribute, or the requested session id
		// is still valid, so only the attributes are cleared.
		int numberOfProcessWindows = this.releaseProcessWindow(request);
		// With no process windows left nothing else uses the session, so it is invalidated.
		if (numberOfProcessWindows == 0) {
			ShipsLog.out.asDebug("Releasing HTTP session...");
			this.releaseUserSession(request);

		} else {
				
			// Keeps the session alive for the remaining process windows but drops all its
			// attributes.
			this.clearSessionAttributes(request);

		}
		
		this.replyWithStaticPage(
								request,
								response,
								StandardPages.getPageUnloadExpiredPageUrl());
	}
	
	
	/**
	 * Removes the top process window from the user interface
	 * by removing its authorisation or its process window entry.
	 */
	public int  releaseProcessWindow(HttpServletRequest request) {
		HttpSession session = request.getSession(false);

		if (session != null && !request.isRequestedSessionIdValid()) { //the top process page has been invalidated, we need to remove them from the process pane
			Authorisations authorisations =
							 (Authorisations)session.getAttribute("Authorisations");
			
			ProcessWindows processWindows = 
							(ProcessWindows)session.getAttribute("ProcessWindows");
			String initialProcess = this.getInitialProcess(request);
			if (authorisations != null) { //While Loading from a OAB or ERES screen
				authorisations.removeAuthorisation(initialProcess);
			} else if (processWindows != null) { //While loading from the User Pane/Normal Page
				processWindows.removeProcessWindow(initialProcess);
			}
			// The count always comes from processWindows, even when an authorisation was removed
			// instead.
			return processWindows == null ? -1 : processWindows.size();
			
		}

		return -1;
	}
	
	/**
	 * 
	 * Retrieves the initial process parameter from the request.
	 * @param request HttpServletRequest object from the client
	 * @return Initial process parameter
	 */

	private String getInitialProcess(HttpServletRequest request) {
			// Returns null when the request has no gtxInitialProcess parameter.
			return request.getParameter("gtxInitialProcess");
	}
	
	/*
	 * Looks at all the attributes  stored in the session for the client, removes them. 
	 */
	void clearSessionAttributes(HttpServletRequest request) {
			
		// false so that no new session is created just to be cleared.
		HttpSession us = request.getSession(false);
		if (us == null) {
			return;
		}
		Enumeration enumer = us.getAttributeNames();
		
		while (enumer.hasMoreElements()) { //Remove all the session attributes.
			String attributeName = (String)enumer.nextElement();
			us.removeAttribute(attributeName);
		
		}
		
	}
}

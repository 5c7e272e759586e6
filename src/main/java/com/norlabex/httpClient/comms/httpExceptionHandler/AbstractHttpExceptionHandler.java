package com.norlabex.httpClient.comms.httpExceptionHandler;

import com.norlabex.common.util.logging.ShipsLog;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Provides Http Exception Handlers a means to interact with the user
 * HttpServletResponse object and trigger the
 * feedback to the client. Subclasses are defined for different
 * exception types.
 */
public abstract class AbstractHttpExceptionHandler {
	
	/**
	 * Given the request and response objects of the Http Client
	 * instructs the handler to send the necessary program code
	 * to the client to deliver feedback.
	 * 
	 * @param request the HttpServletRequest associated with the client
	 * @param response the HttpServletResponse associated with the client
	 */
	public abstract void processHttpException(HttpServletRequest request, 
											  HttpServletResponse response);
	
	
	/**
	 * Forwards control to a given standard static page.
	 * 
	 * @param request the HttpServletRequest associated with the client
	 * @param response the HttpServletResponse associated with the client
	 * @param pageUrl the page to forward to
	 */
	protected void replyWithStaticPage(HttpServletRequest request, 
									   HttpServletResponse response,
									   String pageUrl) {
		
		//have to handle this through the servletcontext 
		//so the jsp is parsed
		try {
			 RequestDispatcher rd = request.getRequestDispatcher(pageUrl);
			 // No-cache headers stop browsers and proxies reusing this page; they must be set
			 // before forward commits the response.
			 response.setHeader("Cache-Control", "no-cache, no-store");
			 response.setHeader("Pragma", "no-cache");
			 response.setHeader("Expires", "0");
			 // forward throws IllegalStateException on an already committed response; only IO and
			 // servlet failures are caught here.
			 rd.forward(request, response);
		} catch (IOException ioe) {
			ShipsLog.out.asError(ioe);
		} catch (ServletException se) {
			ShipsLog.out.asError(se);
		}	
	}
	
	/**
	 * Tears down the HttpSession associated with the client. In other words
	 * the session state and all attributes stored on the server side
	 * are discarded.
	 * Note: Must be called before the response is sent back to the client,
	 * so that the JSESSIONID cookie is modified.
	 * 
	 * @param request the HttpServletRequest associated with the client
	 */
	protected void releaseUserSession(HttpServletRequest request) {
		
		// false avoids creating a new session only to invalidate it.
		HttpSession us = request.getSession(false);
		
		// Might already be invalidated, so don't assume it exists.
		try {
			if (us != null) {
				ShipsLog.out.asError("[HttpAcceptor] HttpSession invalidated...");
				us.invalidate();			
			}
		} catch (IllegalStateException ise) {
			// Invalidating a session that is already invalid throws this; it is logged and not
			// rethrown.
			ShipsLog.out.asError(ise);
		}
	}
	

}

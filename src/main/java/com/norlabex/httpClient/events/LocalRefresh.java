/*
 * Re-sends the markup held by the session's lastPageBuilder, cast here to IHTMLBuilder, without
 * changing any state first. The constructor caches the agent and SessionState from the session,
 * and respondToDevice uses them for the content type and Content-Language header while building
 * the UTF-8 reply.
 */
package com.norlabex.httpClient.events;

import com.norlabex.common.channel.ISessionState;
import com.norlabex.common.channel.builder.IHTMLBuilder;
import com.norlabex.common.channel.platform.IAgent;
import com.norlabex.common.comms.client.IHttpRequestProcessor;
import com.norlabex.common.comms.event.IEventListener;
import com.norlabex.common.comms.event.IEventProcessor;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.httpClient.common.ClientAbortConstants;

import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class LocalRefresh implements ILocalEvent{

	private HttpServletResponse servletResponse = null;
	private HttpSession userSession = null;
	
	private ISessionState sessionState = null;
	private IHttpRequestProcessor irp = null;
	
	private IAgent agent = null;
	
	//constructor
	public LocalRefresh(IHttpRequestProcessor irp) {
	
		//initialize the input context
		servletResponse = irp.getHttpServletResponse();
		userSession = irp.getUserSession();
		agent = (IAgent)userSession.getAttribute("agent");
		sessionState = (ISessionState)userSession.getAttribute("SessionState");
		this.irp = irp;
	}
	
	/**
	 * No processor or listener is supplied; the reply is written directly by respondToDevice.
	 */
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
		
		//respond to agent
		try {
		
			// The attribute is read on each call, so the reply reflects whichever builder was
			// stored last.
			IHTMLBuilder pageBuilder = (IHTMLBuilder)userSession.getAttribute("lastPageBuilder");
			String responseText = pageBuilder.getMarkup();
			
			ShipsLog.out.asDebug("", "Responding to agent's local REFRESH...");
			
			OutputStream out = servletResponse.getOutputStream();
			// The header values mirror the list-select reply: byte-based Content-Length, elapsed
			// time, no-cache headers and an optional locale.
			byte[] responseBytes = responseText.getBytes("UTF-8");
		
			servletResponse.setHeader("Server", "GT-X7 1.8");
			long stopTime = System.currentTimeMillis();
			long serverTimeTaken = stopTime - irp.getStartTime();
			servletResponse.setHeader("ServerTimeTaken", serverTimeTaken + "");
			
			servletResponse.setHeader("Cache-Control", "no-cache, no-store");
			servletResponse.setHeader("Pragma", "no-cache");
			servletResponse.setHeader("Expires", "0");
			
			servletResponse.setHeader("Content-Type",
										agent.getPlatform().getHttpContentType() + "; charset=UTF-8");
			servletResponse.setHeader("Content-Length", "" + responseBytes.length);
			
			// A null or whitespace-only locale leaves Content-Language unset.
			if(sessionState.getLocale() != null && 
												!sessionState.getLocale().trim().equals(""))
				servletResponse.setHeader("Content-Language", sessionState.getLocale());
				
			out.write(responseBytes);
			
			out.flush();
			out.close();
			
			ShipsLog.out.asDebug("", "Responded to agent's local REFRESH.");
			
		}catch(IOException ioe) {
			// Write failures are printed only when ClientAbortConstants.canIgnoreException returns
			// false for the exception's string form; otherwise they are dropped silently.
			if(!ClientAbortConstants.canIgnoreException(ioe.toString()))
				ioe.printStackTrace(System.err);
		}
	}
}

package com.norlabex.httpClient.comms.clientPullAcceptor.actions;

import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Implementation of <code>IPullPushRequestAction</code> that will set
 * the JSESSIONID parameter so that both sides of the connection can be linked.
 * 
 * 
 */
public class HandshakeAction implements IPullPushRequestAction
{

	/**
	 * doAction method in IPullPushRequestAction interface. Set the JSESSIONID
	 * parameter on the http response so that the two sides can be linked
	 * later on.
	 */
	public void doAction(HttpServletRequest request, HttpServletResponse response)
	{
		String sessionID = request.getSession().getId();

		response.setHeader("Set-Cookie","JSESSIONID=" + sessionID);

		try
		{
			OutputStream stream = response.getOutputStream();

			stream.flush();
			stream.close();
		}
		catch(IOException e)
		{

		}
	}

}

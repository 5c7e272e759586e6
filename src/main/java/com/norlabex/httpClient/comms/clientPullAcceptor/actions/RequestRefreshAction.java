package com.norlabex.httpClient.comms.clientPullAcceptor.actions;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Implementation of AbstractPullPushRequestAction. Use this class to send refresh
 * the input fields from the browser if a new input is filled.
 * 
 * 
 */
public class RequestRefreshAction extends AbstractPullPushRequestAction
{
	@Override
	public void performAction(HttpServletRequest request, HttpServletResponse response)
	{
		HttpSession session = request.getSession();

		session.setAttribute("REQUEST_REFRESH_STRING", "REQUEST_REFRESH_STRING");
	}
	
}

package com.norlabex.httpClient.comms;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * A SOAP request as the SOAP acceptor reads it: a request whose URL names no process takes the
 * process from its SOAPAction header, so "SOAPAction: Module.Package.Process" reads as the path
 * "/Module.Package.Process".
 */
public class SoapHttpServletRequest extends HttpServletRequestWrapper
{
	private final HttpServlet servlet;

	public SoapHttpServletRequest(HttpServlet servlet, HttpServletRequest request)
	{
		super(request);
		this.servlet = servlet;
	}

	public HttpServlet getServlet()
	{
		return servlet;
	}

	public String getPathInfo()
	{
		String pathInfo = super.getPathInfo();
		if (pathInfo != null)
		{
			return pathInfo;
		}
		String action = getHeader("SOAPAction");
		if (action == null)
		{
			return null;
		}
		action = action.trim();
		if (action.length() >= 2 && action.startsWith("\"") && action.endsWith("\""))
		{
			action = action.substring(1, action.length() - 1);
		}
		return action.length() == 0 ? null : (action.startsWith("/") ? action : "/" + action);
	}
}

package com.norlabex.httpClient.common;

import java.util.Hashtable;

import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpServletResponseWrapper;

/**
 * Response wrapper class that carries additional named response
 * parameters alongside the wrapped response object.
 */
public class IncludeResponseWrapper extends HttpServletResponseWrapper 
{

	/**
	 * Conventional key for markup passed through setParameter/getParameter.
	 */
	public static String MARKUP = "markup";
	
	/**
	 * Hashtable rejects null keys and null values, so setParameter with either throws
	 * NullPointerException. Values live only in this wrapper.
	 */
	private Hashtable map = new Hashtable();

	/**
	 * Wraps the supplied response.
	 */
	public IncludeResponseWrapper(HttpServletResponse res) 
	{
		super(res);
	}

	/**
	 * Returns the value of the required response request parameter
	 * 
	 * @param name The name of the required response parameter
	 * @return The value of the parameter, if set, and <code>null</code>
	 * otherwise
	 */
	public Object getParameter(String name)
	{
		return map.get(name);
	}

	/**
	 * Sets the value of a response parameter.
	 * 
	 * @param name The name of the parameter
	 * @param parameter The value of the parameter
	 */
	public void setParameter(String name, Object parameter)
	{
		map.put(name, parameter);
	}
}

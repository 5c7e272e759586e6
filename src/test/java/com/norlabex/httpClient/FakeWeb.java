/*
 * Builds the session, context, request and response as JDK dynamic proxies whose handlers switch
 * on the called method's name and read or write this object's public fields. A test sets the
 * inputs (parameters, headers, attributes, method, hasSession) before it hands the proxies to
 * code. Afterwards it reads what that code left in forwards, responseHeaders, status, redirect and
 * body. The proxies share those fields: invalidating the session changes what the request's
 * getSession returns, and every output stream the response hands out writes into the one body
 * buffer.
 */
package com.norlabex.httpClient;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Servlet objects for tests: a session, a request and a response held in maps, answering every
 * other call with null, 0 or false.
 */
public class FakeWeb
{
	public final Map<String, Object> sessionAttributes = new HashMap<String, Object>();
	public final Map<String, String> parameters = new HashMap<String, String>();
	public final Map<String, Object> requestAttributes = new HashMap<String, Object>();
	public final Map<String, Object> contextAttributes = new HashMap<String, Object>();
	public final Map<String, String> headers = new HashMap<String, String>();
	public final Map<String, String> responseHeaders = new HashMap<String, String>();
	/**
	 * Targets of each dispatcher that was used, in call order.
	 */
	public final List<String> forwards = new ArrayList<String>();
	public final ByteArrayOutputStream body = new ByteArrayOutputStream();
	public String method = "GET";
	/**
	 * Cleared by the session's invalidate, and set again by the request's getSession() or
	 * getSession(true).
	 */
	public boolean hasSession = true;
	public boolean invalidated;
	/**
	 * Starts at 200 and is overwritten by setStatus, sendError or sendRedirect.
	 */
	public int status = 200;
	public String redirect;

	/**
	 * Result for any call a handler does not handle, chosen by the method's return type:
	 * Boolean.FALSE for boolean, a Long zero for long, an Integer zero for int, and null for void
	 * and reference types.
	 */
	private static Object nothing(Class type)
	{
		if (type == boolean.class)
		{
			return Boolean.FALSE;
		}
		if (type == int.class || type == long.class || type == short.class)
		{
			return type == long.class ? (Object) Long.valueOf(0) : (Object) Integer.valueOf(0);
		}
		return null;
	}

	/**
	 * One proxy per call, implementing only the given interface, loaded through FakeWeb's class
	 * loader and cast to that interface.
	 */
	private static <T> T proxy(Class<T> type, java.lang.reflect.InvocationHandler handler)
	{
		return type.cast(Proxy.newProxyInstance(FakeWeb.class.getClassLoader(), new Class[] { type }, handler));
	}

	/**
	 * Attribute calls go to sessionAttributes, and getId answers with the same fixed id every
	 * time.
	 */
	public final HttpSession session = proxy(HttpSession.class, (p, m, a) -> {
		switch (m.getName())
		{
			case "getAttribute":
				return sessionAttributes.get(a[0]);
			case "setAttribute":
				sessionAttributes.put((String) a[0], a[1]);
				return null;
			case "removeAttribute":
				sessionAttributes.remove(a[0]);
				return null;
			case "invalidate":
				// Ending the session this way makes a later getSession(false) on the request
				// return null.
				invalidated = true;
				hasSession = false;
				return null;
			case "getId":
				return "session1";
			default:
				return nothing(m.getReturnType());
		}
	});

	public final ServletContext context = proxy(ServletContext.class, (p, m, a) -> {
		if (m.getName().equals("getAttribute"))
		{
			return contextAttributes.get(a[0]);
		}
		if (m.getName().equals("setAttribute"))
		{
			// The value is stored, and the call then falls through to return null for its void
			// type.
			contextAttributes.put((String) a[0], a[1]);
		}
		return nothing(m.getReturnType());
	});

	public final HttpServletRequest request = proxy(HttpServletRequest.class, (p, m, a) -> {
		switch (m.getName())
		{
			case "getParameter":
				return parameters.get(a[0]);
			case "getParameterMap":
				// A copy, so a caller that changes the returned map does not change parameters.
				return new HashMap<String, String>(parameters);
			case "getAttribute":
				return requestAttributes.get(a[0]);
			case "setAttribute":
				requestAttributes.put((String) a[0], a[1]);
				return null;
			case "getHeader":
				return headers.get(a[0]);
			case "getHeaders":
				// Each header name holds at most one value, so the enumeration has that single
				// value or, when the name is absent, nothing.
				return Collections.enumeration(headers.containsKey(a[0]) ? Collections.singletonList(headers.get(a[0])) : Collections.emptyList());
			case "getHeaderNames":
				return Collections.enumeration(headers.keySet());
			case "getMethod":
				return method;
			case "getSession":
				// Proxy passes null args for the no-argument getSession(), hence the null check.
				// After invalidate, getSession(false) gives null, while getSession() or
				// getSession(true) sets hasSession again and returns the same session proxy.
				if (!hasSession && (a == null || a.length == 0 || Boolean.TRUE.equals(a[0])))
				{
					hasSession = true;
				}
				return hasSession ? session : null;
			case "getRequestDispatcher":
				String url = (String) a[0];
				// Every call on the returned dispatcher, forward or include alike, only records
				// the captured url in forwards.
				return proxy(RequestDispatcher.class, (p2, m2, a2) -> {
					forwards.add(url);
					return null;
				});
			case "getContextPath":
				// Fixed paths, with the request URI made of the context path followed by the
				// servlet path.
				return "/GTConnect";
			case "getServletPath":
				return "/HttpAcceptor";
			case "getRequestURI":
				return "/GTConnect/HttpAcceptor";
			default:
				return nothing(m.getReturnType());
		}
	});

	public final HttpServletResponse response = proxy(HttpServletResponse.class, (p, m, a) -> {
		switch (m.getName())
		{
			case "setHeader":
				responseHeaders.put((String) a[0], (String) a[1]);
				return null;
			case "sendRedirect":
				redirect = (String) a[0];
				// A redirect also sets the status to 302, so a test can check either field.
				status = 302;
				return null;
			case "setStatus":
			case "sendError":
				// For sendError the first argument is the status as well; any message argument is
				// dropped.
				status = ((Integer) a[0]).intValue();
				return null;
			case "getOutputStream":
				// Each call returns a new stream, but all of them append to the same body buffer
				// one byte at a time.
				return new ServletOutputStream()
				{
					public void write(int b)
					{
						body.write(b);
					}

					public boolean isReady()
					{
						return true;
					}

					public void setWriteListener(WriteListener listener)
					{
					}
				};
			default:
				return nothing(m.getReturnType());
		}
	});

	public String body()
	{
		try
		{
			// Decodes everything written so far; UTF-8 is a charset every Java platform must
			// support, so the catch branch is not reached.
			return body.toString("UTF-8");
		}
		catch (java.io.UnsupportedEncodingException e)
		{
			throw new IllegalStateException(e);
		}
	}
}

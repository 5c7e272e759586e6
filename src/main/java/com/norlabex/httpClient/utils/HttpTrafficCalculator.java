package com.norlabex.httpClient.utils;

import com.norlabex.systemProperties.SystemProperties;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Counts the bytes of HTTP requests and responses for traffic logging, and sets response headers
 * returning the bytes they add. A header counts as "Name: value\r\n"; a status line as
 * "HTTP/1.1 nnn\r\n".
 */
public class HttpTrafficCalculator
{
	/** The system property that turns traffic logging on. */
	public static final String LOGGING_ENABLED = "webClient.trafficLogging.enabled";

	private static final int HEADER_OVERHEAD = 4; // ": " and CRLF

	public static boolean getIsLoggingEnabled()
	{
		return SystemProperties.getValueAsBoolean(LOGGING_ENABLED);
	}

	private static int length(String s)
	{
		return s == null ? 0 : s.getBytes(StandardCharsets.UTF_8).length;
	}

	/**
	 * @return the bytes of the request line: method, URL with query string, protocol
	 */
	public static long getRequestURLSize(HttpServletRequest request)
	{
		String query = request.getQueryString();
		return length(request.getMethod()) + 1 + length(request.getRequestURI()) + (query == null ? 0 : 1 + length(query)) + 1
			+ length(request.getProtocol()) + 2;
	}

	/**
	 * @return the bytes of all the request's headers
	 */
	public static long getRequestHeaderSize(HttpServletRequest request)
	{
		long size = 0;
		Enumeration names = request.getHeaderNames();
		while (names != null && names.hasMoreElements())
		{
			size += getSingleHeaderSize((String) names.nextElement(), request);
		}
		return size;
	}

	/**
	 * @return the bytes of each line the request holds for the header
	 */
	public static long getSingleHeaderSize(String name, HttpServletRequest request)
	{
		long size = 0;
		Enumeration values = request.getHeaders(name);
		while (values != null && values.hasMoreElements())
		{
			size += length(name) + length((String) values.nextElement()) + HEADER_OVERHEAD;
		}
		return size;
	}

	/**
	 * @return the bytes of the cookie as "name=value"
	 */
	public static long getCookieSize(Cookie cookie)
	{
		return length(cookie.getName()) + 1 + length(cookie.getValue());
	}

	public static long setResponseHeader(HttpServletResponse response, String name, String value)
	{
		response.setHeader(name, value);
		return length(name) + length(value) + HEADER_OVERHEAD;
	}

	/**
	 * Sets a date header; an HTTP date takes 29 bytes.
	 */
	public static long setResponseDateHeader(HttpServletResponse response, String name, long date)
	{
		response.setDateHeader(name, date);
		return length(name) + 29 + HEADER_OVERHEAD;
	}

	public static long setResponseStatus(HttpServletResponse response, int status)
	{
		response.setStatus(status);
		return length("HTTP/1.1 ") + 3 + 2;
	}

	public static long sendError(HttpServletResponse response, int status) throws IOException
	{
		response.sendError(status);
		return length("HTTP/1.1 ") + 3 + 2;
	}
}

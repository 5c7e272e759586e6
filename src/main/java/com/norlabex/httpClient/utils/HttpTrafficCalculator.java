package com.norlabex.httpClient.utils;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class HttpTrafficCalculator
{
	public static Object getCookieSize(Cookie arg0)
	{
		return null;
	}

	public static boolean getIsLoggingEnabled()
	{
		return false;
	}

	public static void getRequestHeaderSize(HttpServletRequest arg0)
	{
	}

	public static Object getRequestURLSize(HttpServletRequest arg0)
	{
		return null;
	}

	public static Object getSingleHeaderSize(String arg0, HttpServletRequest arg1)
	{
		return null;
	}

	public static long sendError(HttpServletResponse arg0, int arg1)
	{
		return 0;
	}

	public static Object setResponseDateHeader(HttpServletResponse arg0, String arg1, long arg2)
	{
		return null;
	}

	public static long setResponseHeader(HttpServletResponse arg0, String arg1, String arg2)
	{
		return 0;
	}

	public static Object setResponseStatus(HttpServletResponse arg0, int arg1)
	{
		return null;
	}
}

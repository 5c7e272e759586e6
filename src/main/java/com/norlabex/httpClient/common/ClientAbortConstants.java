/*
 * Detects the text of a client-abort connection-reset exception, so callers can treat that
 * exception as ignorable.
 */
package com.norlabex.httpClient.common;

public class ClientAbortConstants
{
	private static final String SOCKET_RESET_MESSAGE = "ClientAbortException:  java.net.SocketException: Connection reset";
	
	public static boolean canIgnoreException(String exceptionString)
	{
		// The marker may appear anywhere in the string, and a null argument throws
		// NullPointerException.
		if (exceptionString.indexOf(SOCKET_RESET_MESSAGE) != -1)
		{
			return true;
		}
		return false;
	}
}

/*
 * A checked exception carrying an optional message and cause; MultipartRequest throws it when a
 * body holds no delimited part.
 */
package com.norlabex.common.channel.http;

public class RequestParsingException extends Exception
{
	public RequestParsingException()
	{
		super();
	}

	public RequestParsingException(String message)
	{
		super(message);
	}

	public RequestParsingException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public RequestParsingException(Throwable cause)
	{
		super(cause);
	}
}

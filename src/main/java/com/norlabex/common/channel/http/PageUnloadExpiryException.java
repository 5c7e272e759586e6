/*
 * An unchecked exception carrying an optional message and cause; each of its four constructors
 * passes them straight to RuntimeException.
 */
package com.norlabex.common.channel.http;

public class PageUnloadExpiryException extends RuntimeException
{
	public PageUnloadExpiryException()
	{
		super();
	}

	public PageUnloadExpiryException(String message)
	{
		super(message);
	}

	public PageUnloadExpiryException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public PageUnloadExpiryException(Throwable cause)
	{
		super(cause);
	}
}

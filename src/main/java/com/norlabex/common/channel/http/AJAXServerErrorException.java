/*
 * An unchecked exception carrying an optional message and cause; each of its four constructors
 * passes them to RuntimeException unchanged.
 */
package com.norlabex.common.channel.http;

public class AJAXServerErrorException extends RuntimeException
{
	public AJAXServerErrorException()
	{
		super();
	}

	public AJAXServerErrorException(String message)
	{
		super(message);
	}

	public AJAXServerErrorException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public AJAXServerErrorException(Throwable cause)
	{
		super(cause);
	}
}

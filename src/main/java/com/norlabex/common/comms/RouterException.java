/*
 * A checked exception for a failed router request; each of the four constructors passes its
 * message and cause straight to Exception.
 */
package com.norlabex.common.comms;

/**
 * Raised when a request to the router fails.
 */
public class RouterException extends Exception
{
	private static final long serialVersionUID = 1L;

	public RouterException()
	{
		super();
	}

	public RouterException(String message)
	{
		super(message);
	}

	public RouterException(Throwable cause)
	{
		super(cause);
	}

	public RouterException(String message, Throwable cause)
	{
		super(message, cause);
	}
}

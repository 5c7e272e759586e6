package com.norlabex.api.broker;

/**
 * Thrown when the broker cannot be reached, refuses a request or reports an
 * error.
 */
public class GtBrokerException extends Exception
{
	private static final long serialVersionUID = 1L;

	public GtBrokerException(String message)
	{
		super(message);
	}

	public GtBrokerException(String message, Throwable cause)
	{
		super(message, cause);
	}
}

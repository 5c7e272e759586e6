package com.norlabex.common.comms;

/**
 * Raised by UniversalController operations.
 */
public class UniversalControllerException extends Exception
{
	private static final long serialVersionUID = 1L;

	public UniversalControllerException()
	{
		super();
	}

	public UniversalControllerException(String message)
	{
		super(message);
	}

	public UniversalControllerException(Throwable cause)
	{
		super(cause);
	}

	public UniversalControllerException(String message, Throwable cause)
	{
		super(message, cause);
	}
}

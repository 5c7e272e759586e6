package com.norlabex.common.comms;

/**
 * Raised when a session controller cannot be created, initialised or run.
 */
public class UniversalControllerException extends CommunicationException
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

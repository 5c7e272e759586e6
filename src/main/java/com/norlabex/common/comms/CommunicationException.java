package com.norlabex.common.comms;

/**
 * Raised when a client request cannot be passed to or handled by its session.
 */
public class CommunicationException extends Exception
{
	private static final long serialVersionUID = 1L;

	public CommunicationException()
	{
		super();
	}

	public CommunicationException(String message)
	{
		super(message);
	}

	public CommunicationException(Throwable cause)
	{
		super(cause);
	}

	public CommunicationException(String message, Throwable cause)
	{
		super(message, cause);
	}
}

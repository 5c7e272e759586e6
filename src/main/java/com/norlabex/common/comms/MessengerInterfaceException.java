package com.norlabex.common.comms;

/**
 * Raised when a message cannot be sent to another session.
 */
public class MessengerInterfaceException extends Exception
{
	private static final long serialVersionUID = 1L;

	public MessengerInterfaceException()
	{
		super();
	}

	public MessengerInterfaceException(String message)
	{
		super(message);
	}

	public MessengerInterfaceException(Throwable cause)
	{
		super(cause);
	}

	public MessengerInterfaceException(String message, Throwable cause)
	{
		super(message, cause);
	}
}

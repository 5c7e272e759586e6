package com.norlabex.common.comms;

/**
 * Raised by MessengerInterface operations.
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

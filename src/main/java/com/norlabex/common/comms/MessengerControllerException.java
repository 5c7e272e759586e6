package com.norlabex.common.comms;

/**
 * Raised when a message cannot be handed to the receiving session.
 */
public class MessengerControllerException extends Exception
{
	private static final long serialVersionUID = 1L;

	public MessengerControllerException()
	{
		super();
	}

	public MessengerControllerException(String message)
	{
		super(message);
	}

	public MessengerControllerException(Throwable cause)
	{
		super(cause);
	}

	public MessengerControllerException(String message, Throwable cause)
	{
		super(message, cause);
	}
}

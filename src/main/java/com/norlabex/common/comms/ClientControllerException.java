package com.norlabex.common.comms;

/**
 * Raised by ClientController operations.
 */
public class ClientControllerException extends Exception
{
	private static final long serialVersionUID = 1L;

	public ClientControllerException()
	{
		super();
	}

	public ClientControllerException(String message)
	{
		super(message);
	}

	public ClientControllerException(Throwable cause)
	{
		super(cause);
	}

	public ClientControllerException(String message, Throwable cause)
	{
		super(message, cause);
	}
}

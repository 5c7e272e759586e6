package com.norlabex.common.comms;

/**
 * Raised when a client request cannot be passed to the process engine.
 */
public class ClientControllerException extends CommunicationException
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

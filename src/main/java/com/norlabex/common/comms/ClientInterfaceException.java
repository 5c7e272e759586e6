package com.norlabex.common.comms;

/**
 * Raised when the client end of a session cannot be reached.
 */
public class ClientInterfaceException extends Exception
{
	private static final long serialVersionUID = 1L;

	public ClientInterfaceException()
	{
		super();
	}

	public ClientInterfaceException(String message)
	{
		super(message);
	}

	public ClientInterfaceException(Throwable cause)
	{
		super(cause);
	}

	public ClientInterfaceException(String message, Throwable cause)
	{
		super(message, cause);
	}
}

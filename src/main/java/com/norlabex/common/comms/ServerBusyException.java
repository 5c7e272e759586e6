package com.norlabex.common.comms;

/**
 * Raised when no session may be started: the licence handler refused it; the message says why.
 */
public class ServerBusyException extends Exception
{
	private static final long serialVersionUID = 1L;

	public ServerBusyException()
	{
		super();
	}

	public ServerBusyException(String message)
	{
		super(message);
	}

	public ServerBusyException(Throwable cause)
	{
		super(cause);
	}

	public ServerBusyException(String message, Throwable cause)
	{
		super(message, cause);
	}
}

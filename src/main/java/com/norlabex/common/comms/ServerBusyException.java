package com.norlabex.common.comms;

/**
 * Raised by ServerBusy operations.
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

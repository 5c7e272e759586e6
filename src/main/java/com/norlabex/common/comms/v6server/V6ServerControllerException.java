package com.norlabex.common.comms.v6server;

/**
 * Raised when a V6 server request cannot be passed to the process engine.
 */
public class V6ServerControllerException extends Exception
{
	private static final long serialVersionUID = 1L;

	public V6ServerControllerException()
	{
		super();
	}

	public V6ServerControllerException(String message)
	{
		super(message);
	}

	public V6ServerControllerException(Throwable cause)
	{
		super(cause);
	}

	public V6ServerControllerException(String message, Throwable cause)
	{
		super(message, cause);
	}
}

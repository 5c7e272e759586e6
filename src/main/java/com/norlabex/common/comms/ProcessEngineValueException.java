package com.norlabex.common.comms;

/**
 * Raised by ProcessEngineValue operations.
 */
public class ProcessEngineValueException extends Exception
{
	private static final long serialVersionUID = 1L;

	public ProcessEngineValueException()
	{
		super();
	}

	public ProcessEngineValueException(String message)
	{
		super(message);
	}

	public ProcessEngineValueException(Throwable cause)
	{
		super(cause);
	}

	public ProcessEngineValueException(String message, Throwable cause)
	{
		super(message, cause);
	}
}

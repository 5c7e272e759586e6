package com.norlabex.common.comms;

/**
 * Raised when a value passed to or from a process cannot be converted.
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

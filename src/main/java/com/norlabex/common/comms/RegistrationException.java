package com.norlabex.common.comms;

/**
 * Raised by Registration operations.
 */
public class RegistrationException extends Exception
{
	private static final long serialVersionUID = 1L;

	public RegistrationException()
	{
		super();
	}

	public RegistrationException(String message)
	{
		super(message);
	}

	public RegistrationException(Throwable cause)
	{
		super(cause);
	}

	public RegistrationException(String message, Throwable cause)
	{
		super(message, cause);
	}
}

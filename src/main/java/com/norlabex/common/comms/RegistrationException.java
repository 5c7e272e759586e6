package com.norlabex.common.comms;

/**
 * Raised when a user cannot be registered with, or unregistered from, the router.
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

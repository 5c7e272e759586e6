package com.norlabex.common.comms;

/**
 * Raised when a router does not confirm a registration within the timeout.
 */
public class RegistrationTimeoutException extends RegistrationException
{
	private static final long serialVersionUID = 1L;

	public RegistrationTimeoutException(long timeout)
	{
		super("No reply from the router within " + timeout + " ms");
	}
}

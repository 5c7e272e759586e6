package com.norlabex.common.comms;

/**
 * Raised when an invite is cancelled before it is accepted.
 */
public class InviteCancelledException extends Exception
{
	private static final long serialVersionUID = 1L;

	public InviteCancelledException()
	{
		super();
	}

	public InviteCancelledException(String message)
	{
		super(message);
	}

	public InviteCancelledException(Throwable cause)
	{
		super(cause);
	}

	public InviteCancelledException(String message, Throwable cause)
	{
		super(message, cause);
	}
}

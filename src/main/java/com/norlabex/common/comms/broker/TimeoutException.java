package com.norlabex.common.comms.broker;

/**
 * Thrown when the reply to a pended request does not arrive in time.
 */
public class TimeoutException extends Exception
{
	private static final long serialVersionUID = 1L;

	private final Request pendedRequest;

	public TimeoutException(Request pendedRequest)
	{
		super("Timed out waiting for the reply to " + pendedRequest);
		this.pendedRequest = pendedRequest;
	}

	public Request getPendedRequest()
	{
		return pendedRequest;
	}
}

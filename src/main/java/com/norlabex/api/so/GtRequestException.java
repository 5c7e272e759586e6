package com.norlabex.api.so;

/**
 * Thrown when a service object request fails or its reply reports an error.
 */
public class GtRequestException extends Exception
{
	private static final long serialVersionUID = 1L;

	public GtRequestException(String message)
	{
		super(message);
	}

	public GtRequestException(Throwable cause)
	{
		super(cause.getMessage(), cause);
	}
}

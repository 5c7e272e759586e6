package com.norlabex.api.snolist;

/**
 * Thrown when a marshalling buffer cannot be built, escaped or read.
 */
public class GtMarshalException extends Exception
{
	private static final long serialVersionUID = 1L;

	public GtMarshalException(String message)
	{
		super(message);
	}

	public GtMarshalException(String message, Throwable cause)
	{
		super(message, cause);
	}
}

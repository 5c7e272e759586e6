package com.norlabex.api.common.xdr;

/**
 * Thrown when a value cannot be encoded into, or decoded from, an XDR
 * (binary) marshalling buffer.
 */
public class GtXDRException extends Exception
{
	private static final long serialVersionUID = 1L;

	public GtXDRException(String message)
	{
		super(message);
	}

	public GtXDRException(String message, Throwable cause)
	{
		super(message, cause);
	}
}

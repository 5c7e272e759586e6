package com.norlabex.common.j2ee.comms.mux;

/**
 * Raised by SessionProxy operations.
 */
public class SessionProxyException extends Exception
{
	private static final long serialVersionUID = 1L;

	public SessionProxyException()
	{
		super();
	}

	public SessionProxyException(String message)
	{
		super(message);
	}

	public SessionProxyException(Throwable cause)
	{
		super(cause);
	}

	public SessionProxyException(String message, Throwable cause)
	{
		super(message, cause);
	}
}

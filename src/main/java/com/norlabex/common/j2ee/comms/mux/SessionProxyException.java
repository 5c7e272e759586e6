package com.norlabex.common.j2ee.comms.mux;

/**
 * Raised when a multiplexer channel cannot be linked to the session it stands for.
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

package com.norlabex.common.comms;

/**
 * Raised when a request over the broker link fails.
 */
public class BrokerInterfaceException extends Exception
{
	private static final long serialVersionUID = 1L;

	public BrokerInterfaceException()
	{
		super();
	}

	public BrokerInterfaceException(String message)
	{
		super(message);
	}

	public BrokerInterfaceException(Throwable cause)
	{
		super(cause);
	}

	public BrokerInterfaceException(String message, Throwable cause)
	{
		super(message, cause);
	}

	/**
	 * @return the failure underneath this one, or null
	 */
	public Throwable getUnderlyingError()
	{
		return getCause();
	}
}

package com.norlabex.common.comms;

/**
 * Raised when a broker event cannot be passed to the process engine.
 */
public class BrokerControllerException extends Exception
{
	private static final long serialVersionUID = 1L;

	public BrokerControllerException()
	{
		super();
	}

	public BrokerControllerException(String message)
	{
		super(message);
	}

	public BrokerControllerException(Throwable cause)
	{
		super(cause);
	}

	public BrokerControllerException(String message, Throwable cause)
	{
		super(message, cause);
	}
}

/*
 * A checked exception that IPBXInterface.register declares. It adds nothing beyond Exception's
 * four standard constructors.
 */
package com.norlabex.pbx;

public class ConnectException extends Exception
{
	private static final long serialVersionUID = 1L;

	public ConnectException()
	{
		super();
	}

	public ConnectException(String message)
	{
		super(message);
	}

	public ConnectException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public ConnectException(Throwable cause)
	{
		super(cause);
	}
}

/*
 * A checked exception that IPBXInterface.register declares. It adds no state and only offers
 * Exception's four standard constructors.
 */
package com.norlabex.pbx;

public class AuthenticationException extends Exception
{
	private static final long serialVersionUID = 1L;

	public AuthenticationException()
	{
		super();
	}

	public AuthenticationException(String message)
	{
		super(message);
	}

	public AuthenticationException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public AuthenticationException(Throwable cause)
	{
		super(cause);
	}
}

/*
 * A checked exception for a failed PBX command. ManagerCommandRunnerFactory wraps I/O errors,
 * timeouts and error responses in it.
 */
package com.norlabex.pbx;

public class PBXCommandException extends Exception
{
	private static final long serialVersionUID = 1L;

	public PBXCommandException()
	{
		super();
	}

	public PBXCommandException(String message)
	{
		super(message);
	}

	public PBXCommandException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public PBXCommandException(Throwable cause)
	{
		super(cause);
	}
}

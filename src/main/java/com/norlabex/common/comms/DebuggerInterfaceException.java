package com.norlabex.common.comms;

/**
 * Raised when the debugger end of a session cannot be reached.
 */
public class DebuggerInterfaceException extends Exception
{
	private static final long serialVersionUID = 1L;

	public DebuggerInterfaceException()
	{
		super();
	}

	public DebuggerInterfaceException(String message)
	{
		super(message);
	}

	public DebuggerInterfaceException(Throwable cause)
	{
		super(cause);
	}

	public DebuggerInterfaceException(String message, Throwable cause)
	{
		super(message, cause);
	}
}

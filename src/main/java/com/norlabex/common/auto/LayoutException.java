/*
 * A checked exception whose four constructors mirror those of Exception: with a message, with a
 * cause, with both, or with neither.
 */
package com.norlabex.common.auto;

public class LayoutException extends Exception
{
	public LayoutException()
	{
		super();
	}

	public LayoutException(String message)
	{
		super(message);
	}

	public LayoutException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public LayoutException(Throwable cause)
	{
		super(cause);
	}
}

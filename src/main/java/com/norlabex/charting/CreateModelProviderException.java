/*
 * Checked exception that AxisModelProviderFactory throws for an unknown chart type or a malformed
 * service URL, optionally with a cause.
 */
package com.norlabex.charting;

/**
 * Thrown by the charting model providers.
 */
public class CreateModelProviderException extends Exception
{
	private static final long serialVersionUID = 1L;

	public CreateModelProviderException(String message)
	{
		super(message);
	}

	public CreateModelProviderException(String message, Throwable cause)
	{
		super(message, cause);
	}
}

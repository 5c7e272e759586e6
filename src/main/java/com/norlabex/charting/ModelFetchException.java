/*
 * Checked exception that XmlServiceModelProvider throws when the model cannot be fetched, parsed
 * or read as numbers.
 */
package com.norlabex.charting;

/**
 * Thrown by the charting model providers.
 */
public class ModelFetchException extends Exception
{
	private static final long serialVersionUID = 1L;

	public ModelFetchException(String message)
	{
		super(message);
	}

	public ModelFetchException(String message, Throwable cause)
	{
		super(message, cause);
	}
}

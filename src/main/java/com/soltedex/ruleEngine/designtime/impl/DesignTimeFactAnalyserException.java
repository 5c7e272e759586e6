/*
 * Thrown when a rule names an entity type missing from the fact list, or a field that fact lacks;
 * callers can also catch it as DesignTimeException.
 */
package com.soltedex.ruleEngine.designtime.impl;

public class DesignTimeFactAnalyserException extends DesignTimeException
{
	private static final long serialVersionUID = 1L;

	public DesignTimeFactAnalyserException()
	{
		super();
	}

	public DesignTimeFactAnalyserException(String message)
	{
		super(message);
	}

	public DesignTimeFactAnalyserException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public DesignTimeFactAnalyserException(Throwable cause)
	{
		super(cause);
	}
}

/*
 * Base checked exception of the rule set design time; getFactList and generateRules declare it,
 * and its subclasses mark JSON and fact failures.
 */
package com.soltedex.ruleEngine.designtime.impl;

public class DesignTimeException extends Exception
{
	private static final long serialVersionUID = 1L;

	public DesignTimeException()
	{
		super();
	}

	public DesignTimeException(String message)
	{
		super(message);
	}

	public DesignTimeException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public DesignTimeException(Throwable cause)
	{
		super(cause);
	}
}

/*
 * Thrown when the rule set text cannot be read as JSON, wrapping the parser's IOException; other
 * malformed content is reported as a plain DesignTimeException.
 */
package com.soltedex.ruleEngine.designtime.impl;

public class DesignTimeJsonParserException extends DesignTimeException
{
	private static final long serialVersionUID = 1L;

	public DesignTimeJsonParserException()
	{
		super();
	}

	public DesignTimeJsonParserException(String message)
	{
		super(message);
	}

	public DesignTimeJsonParserException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public DesignTimeJsonParserException(Throwable cause)
	{
		super(cause);
	}
}

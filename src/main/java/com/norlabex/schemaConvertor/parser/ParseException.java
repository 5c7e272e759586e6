package com.norlabex.schemaConvertor.parser;

/**
 * Thrown when a part added to a statement does not fit it.
 */
public class ParseException extends Exception
{
	private static final long serialVersionUID = 1L;

	public ParseException(String message)
	{
		super(message);
	}
}

package com.norlabex.schemaConvertor.statements;

/**
 * Thrown when a statement is not whole enough to be written.
 */
public class InvalidStatementException extends Exception
{
	private static final long serialVersionUID = 1L;

	public InvalidStatementException(String message)
	{
		super(message);
	}
}

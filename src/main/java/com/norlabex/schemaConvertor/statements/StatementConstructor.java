/*
 * Keeps the Options given at construction for callers to read back, and creates new, empty update
 * statements without passing the options to them.
 */
package com.norlabex.schemaConvertor.statements;

/**
 * Builds statements with the options given.
 */
public class StatementConstructor
{
	private final Options options;

	public StatementConstructor(Options options)
	{
		this.options = options;
	}

	public Options getOptions()
	{
		return options;
	}

	public UpdateStatement newUpdateStatement()
	{
		return new UpdateStatement();
	}
}

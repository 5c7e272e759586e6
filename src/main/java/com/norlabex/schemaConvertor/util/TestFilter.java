package com.norlabex.schemaConvertor.util;

import com.norlabex.schemaConvertor.statements.IStatement;

/**
 * Chooses which statements a generator writes; this filter passes every
 * statement.
 */
public class TestFilter
{
	public boolean accept(IStatement statement)
	{
		return true;
	}
}

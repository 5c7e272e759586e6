/*
 * Writes DROP TABLE followed by the statement's table name in the generator's form.
 */
package com.norlabex.schemaConvertor.statements;

import com.norlabex.schemaConvertor.generator.IGenerator;

/**
 * DROP TABLE.
 */
public class DropStatement extends AbstractStatement
{
	@Override
	protected String toSql(IGenerator generator) throws InvalidStatementException
	{
		return "DROP TABLE " + table(generator);
	}
}

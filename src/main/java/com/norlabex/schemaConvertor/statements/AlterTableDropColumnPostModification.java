package com.norlabex.schemaConvertor.statements;

import com.norlabex.schemaConvertor.generator.IGenerator;

/**
 * What a database needs after a column is dropped (a table reorganisation on
 * DB2); empty for the others.
 */
public class AlterTableDropColumnPostModification extends AbstractStatement
{
	@Override
	protected String toSql(IGenerator generator) throws InvalidStatementException
	{
		return generator.getPostDropColumnStatement(table(generator));
	}
}

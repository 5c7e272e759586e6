/*
 * Writes an INSERT for the listed columns. Rows come from a select when one is set, and otherwise
 * from literal values that must match the columns one for one.
 */
package com.norlabex.schemaConvertor.statements;

import com.norlabex.schemaConvertor.generator.IGenerator;

/**
 * INSERT INTO ... VALUES, or INSERT INTO ... SELECT when a select statement
 * gives the rows.
 */
public class InsertStatement extends ValueList
{
	private SelectStatement selectStatement;

	public void setSelectStatement(SelectStatement selectStatement)
	{
		this.selectStatement = selectStatement;
	}

	@Override
	protected String toSql(IGenerator generator) throws InvalidStatementException
	{
		String table = table(generator);
		// With a select, the literal values are ignored and checkValues is not run.
		if (selectStatement != null)
		{
			return "INSERT INTO " + table + " (" + join(columnNames, generator) + ") " + selectStatement.toSql(generator);
		}
		checkValues();
		// Values are joined as written, without the generator's naming, since each one is a
		// literal, NULL or '?'.
		return "INSERT INTO " + table + " (" + join(columnNames, generator) + ") VALUES ("
			+ String.join(", ", values) + ")";
	}
}

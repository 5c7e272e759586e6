/*
 * Writes SELECT with the chosen columns FROM the statement's table; InsertStatement embeds this
 * SQL for INSERT ... SELECT.
 */
package com.norlabex.schemaConvertor.statements;

import com.norlabex.schemaConvertor.generator.IGenerator;

/**
 * SELECT columns FROM a table.
 */
public class SelectStatement extends AbstractStatement
{
	private ColumnList columnList;

	public void setColumnList(ColumnList columnList)
	{
		this.columnList = columnList;
	}

	@Override
	protected String toSql(IGenerator generator) throws InvalidStatementException
	{
		// A missing or empty column list reads every column, giving SELECT * FROM the table.
		String columns = (columnList == null || columnList.getColumnNames().isEmpty()) ? "*"
			: join(columnList.getColumnNames(), generator);
		return "SELECT " + columns + " FROM " + table(generator);
	}
}

/*
 * Collects at most one column while parsing, and renders it after the table name through the
 * column's own toSql.
 */
package com.norlabex.schemaConvertor.statements;

import com.norlabex.schemaConvertor.generator.IGenerator;
import com.norlabex.schemaConvertor.parser.ParseException;

/**
 * ALTER TABLE ... ADD a column, with the column's default nullability.
 */
public class AlterTableAddDefault extends AbstractStatement
{
	private Column column;

	public void addColumn(Column column) throws ParseException
	{
		// The column is checked before the count, so an unfit column is rejected even when it is
		// the first one.
		CreateTable.checkColumn(column);
		if (this.column != null)
		{
			throw new ParseException("Only one column is added by a statement");
		}
		this.column = column;
	}

	@Override
	protected String toSql(IGenerator generator) throws InvalidStatementException
	{
		if (column == null)
		{
			throw new InvalidStatementException("No column to add");
		}
		return "ALTER TABLE " + table(generator) + " ADD " + column.toSql(generator);
	}
}

/*
 * Writes an ALTER TABLE ... DROP COLUMN statement, with the table name and the column name both
 * passed through the generator's naming.
 */
package com.norlabex.schemaConvertor.statements;

import com.norlabex.schemaConvertor.generator.IGenerator;

/**
 * ALTER TABLE ... DROP COLUMN.
 */
public class AlterTableDropColumn extends AbstractStatement
{
	private String columnName;

	public void setColumnName(String columnName)
	{
		this.columnName = columnName;
	}

	@Override
	protected String toSql(IGenerator generator) throws InvalidStatementException
	{
		// An unset column name stops output, rather than writing a DROP COLUMN that names no
		// column.
		if (columnName == null)
		{
			throw new InvalidStatementException("No column to drop");
		}
		return "ALTER TABLE " + table(generator) + " DROP COLUMN " + generator.getName(columnName);
	}
}

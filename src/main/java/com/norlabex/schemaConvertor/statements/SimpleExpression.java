package com.norlabex.schemaConvertor.statements;

import com.norlabex.schemaConvertor.generator.IGenerator;

/**
 * A condition on a column: equal to a literal (a parameter marker '?' for a
 * value bound later), or IS NULL.
 */
public class SimpleExpression
{
	private String columnName;
	private String literal;
	private boolean isNull = false;

	public void addColumnName(String columnName)
	{
		this.columnName = columnName;
	}

	public void addLiteralValue(String literal)
	{
		this.literal = literal;
	}

	public void setNull()
	{
		isNull = true;
	}

	String toSql(IGenerator generator) throws InvalidStatementException
	{
		if (columnName == null || (!isNull && literal == null))
		{
			throw new InvalidStatementException("Incomplete condition on " + columnName);
		}
		return generator.getName(columnName) + (isNull ? " IS NULL" : " = " + literal);
	}
}

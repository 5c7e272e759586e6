package com.norlabex.schemaConvertor.statements;

import java.util.ArrayList;
import java.util.List;

/**
 * The base of the statements that pair columns with values: each value is a
 * literal written as given (a parameter marker '?' for a value bound later)
 * or NULL.
 */
public abstract class ValueList extends AbstractStatement
{
	protected final List<String> columnNames = new ArrayList<String>();
	protected final List<String> values = new ArrayList<String>();

	public void addColumnName(String columnName)
	{
		columnNames.add(columnName);
	}

	public void addLiteralValue(String value)
	{
		values.add(value);
	}

	public void addNullValue()
	{
		values.add("NULL");
	}

	protected void checkValues() throws InvalidStatementException
	{
		if (columnNames.isEmpty())
		{
			throw new InvalidStatementException("No columns in the statement on " + getTableName());
		}
		if (columnNames.size() != values.size())
		{
			throw new InvalidStatementException(columnNames.size() + " columns and " + values.size()
				+ " values in the statement on " + getTableName());
		}
	}
}

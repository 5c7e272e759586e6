/*
 * Writes UPDATE table SET with column = value pairs, and appends the where clause when one is set.
 */
package com.norlabex.schemaConvertor.statements;

import com.norlabex.schemaConvertor.generator.IGenerator;

/**
 * UPDATE ... SET ... WHERE.
 */
public class UpdateStatement extends ValueList
{
	private WhereClause whereClause;

	public void setWhereClause(WhereClause whereClause)
	{
		this.whereClause = whereClause;
	}

	@Override
	protected String toSql(IGenerator generator) throws InvalidStatementException
	{
		String table = table(generator);
		// checkValues ensures at least one column and exactly as many values as columns, so
		// values.get(i) below stays in range.
		checkValues();
		StringBuilder sb = new StringBuilder("UPDATE ").append(table).append(" SET ");
		for (int i = 0; i < columnNames.size(); i++)
		{
			// Pair i joins column i with value i, so columns a and b with values 1 and NULL give
			// SET a = 1, b = NULL.
			sb.append(i > 0 ? ", " : "").append(generator.getName(columnNames.get(i))).append(" = ").append(values.get(i));
		}
		if (whereClause != null)
		{
			// The clause brings its own leading space, or is empty when it has no conditions.
			sb.append(whereClause.toSql(generator));
		}
		return sb.toString();
	}
}

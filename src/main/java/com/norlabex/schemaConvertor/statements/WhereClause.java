/*
 * Joins its conditions with AND behind a leading WHERE, for UpdateStatement to append directly.
 */
package com.norlabex.schemaConvertor.statements;

import com.norlabex.schemaConvertor.generator.IGenerator;

import java.util.ArrayList;
import java.util.List;

/**
 * A WHERE clause: its conditions joined by AND.
 */
public class WhereClause
{
	private final List<SimpleExpression> expressions = new ArrayList<SimpleExpression>();

	public void addExpression(SimpleExpression expression)
	{
		expressions.add(expression);
	}

	String toSql(IGenerator generator) throws InvalidStatementException
	{
		// No conditions gives an empty string rather than a bare WHERE.
		if (expressions.isEmpty())
		{
			return "";
		}
		StringBuilder sb = new StringBuilder(" WHERE ");
		for (int i = 0; i < expressions.size(); i++)
		{
			// Conditions a = 1 and b IS NULL give " WHERE a = 1 AND b IS NULL"; any incomplete
			// condition fails the whole clause.
			sb.append(i > 0 ? " AND " : "").append(expressions.get(i).toSql(generator));
		}
		return sb.toString();
	}
}

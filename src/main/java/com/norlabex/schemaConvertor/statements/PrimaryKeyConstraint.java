/*
 * Renders PRIMARY KEY followed by its inherited column names, joined by AbstractStatement.join,
 * for CreateTable to append.
 */
package com.norlabex.schemaConvertor.statements;

import com.norlabex.schemaConvertor.generator.IGenerator;

/**
 * A table's primary key.
 */
public class PrimaryKeyConstraint extends NameList
{
	String toSql(IGenerator generator)
	{
		return "PRIMARY KEY (" + AbstractStatement.join(columnNames, generator) + ")";
	}
}

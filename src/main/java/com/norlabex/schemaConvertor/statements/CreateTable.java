/*
 * Collects a table's columns and key constraints and writes them as one CREATE TABLE statement.
 * The columns come first in the order they were added, then the primary key, then the foreign
 * keys, all comma-separated inside one pair of parentheses. Each column's name and type are
 * checked as it is added. A name already used in another case is rejected. A table with no columns
 * fails at output.
 */
package com.norlabex.schemaConvertor.statements;

import com.norlabex.schemaConvertor.generator.IGenerator;
import com.norlabex.schemaConvertor.parser.ParseException;

import java.util.ArrayList;
import java.util.List;

/**
 * CREATE TABLE with its columns, primary key and foreign keys. Key
 * constraints without columns are left out.
 */
public class CreateTable extends AbstractStatement
{
	private final List<Column> columns = new ArrayList<Column>();
	private final List<PrimaryKeyConstraint> primaryKeys = new ArrayList<PrimaryKeyConstraint>();
	private final List<ForeignKeyConstraint> foreignKeys = new ArrayList<ForeignKeyConstraint>();

	public void addColumn(Column column) throws ParseException
	{
		// The name is checked first, which is why c.getName() below can never be null.
		checkColumn(column);
		for (Column c : columns)
		{
			// Names are compared case-insensitively, so Id and ID clash, by a linear scan over the
			// columns added so far.
			if (c.getName().equalsIgnoreCase(column.getName()))
			{
				throw new ParseException("Column " + column.getName() + " is already defined");
			}
		}
		columns.add(column);
	}

	static void checkColumn(Column column) throws ParseException
	{
		// A column needs a non-empty name and a type; the name is checked first so that the type
		// message can include it.
		if (column.getName() == null || column.getName().length() == 0)
		{
			throw new ParseException("A column has no name");
		}
		if (column.getType() == null)
		{
			throw new ParseException("Column " + column.getName() + " has no type");
		}
	}

	public void addConstraint(PrimaryKeyConstraint constraint, Options options) throws ParseException
	{
		// A key with no columns is dropped silently, so it never counts as the table's primary
		// key.
		if (constraint.getColumnNames().isEmpty())
		{
			return;
		}
		// A second primary key with columns is rejected, so this list holds at most one entry.
		if (!primaryKeys.isEmpty() && !constraint.getColumnNames().isEmpty())
		{
			throw new ParseException("Table " + getTableName() + " already has a primary key");
		}
		primaryKeys.add(constraint);
	}

	public void addConstraint(ForeignKeyConstraint constraint, Options options) throws ParseException
	{
		// Foreign keys are kept whatever their columns; those with no columns are skipped at
		// output.
		foreignKeys.add(constraint);
	}

	@Override
	protected String toSql(IGenerator generator) throws InvalidStatementException
	{
		String table = table(generator);
		if (columns.isEmpty())
		{
			throw new InvalidStatementException("Table " + table + " has no columns");
		}
		StringBuilder sb = new StringBuilder("CREATE TABLE ").append(table).append(" (");
		// The separator is empty only before the first column; columns are never empty here, so
		// every key clause gets a leading comma.
		String separator = "";
		for (Column column : columns)
		{
			sb.append(separator).append(column.toSql(generator));
			separator = ", ";
		}
		for (PrimaryKeyConstraint key : primaryKeys)
		{
			if (!key.getColumnNames().isEmpty())
			{
				sb.append(separator).append(key.toSql(generator));
			}
		}
		for (ForeignKeyConstraint key : foreignKeys)
		{
			if (!key.getColumnNames().isEmpty())
			{
				sb.append(separator).append(key.toSql(generator));
			}
		}
		// Columns id and name with a primary key on id give CREATE TABLE t (id ..., name ...,
		// PRIMARY KEY (id)), with names and types in the generator's form.
		return sb.append(")").toString();
	}
}

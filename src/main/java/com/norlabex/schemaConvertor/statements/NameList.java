package com.norlabex.schemaConvertor.statements;

import java.util.ArrayList;
import java.util.List;

/**
 * The base of the statement parts that hold a list of column names.
 */
public abstract class NameList
{
	protected final List<String> columnNames = new ArrayList<String>();

	public void addColumnName(String columnName)
	{
		columnNames.add(columnName);
	}

	public List<String> getColumnNames()
	{
		return columnNames;
	}
}

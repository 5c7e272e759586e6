package com.norlabex.databaseMetadata;

/**
 * Gives the SQL text for a column's value in a row, so that a statement can
 * be run on another database.
 */
public interface IColumnValueMapper
{
	public String remapValue(String tableName, String columnName, IRowValues values);
}

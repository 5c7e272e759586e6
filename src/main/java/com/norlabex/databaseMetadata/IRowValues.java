package com.norlabex.databaseMetadata;

/**
 * The values of one row, by column name, with the rows related to it.
 */
public interface IRowValues
{
	/**
	 * @return the column's value as text, or null
	 */
	public String getValue(String columnName);

	/**
	 * @return the values of the row's localised row, or null
	 */
	public IRowValues getLocaleValues();

	/**
	 * @return the values of the row of another table in the same set, or null
	 */
	public IRowValues rowValuesForTable(String tableName);
}

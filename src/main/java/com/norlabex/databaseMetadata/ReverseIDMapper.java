package com.norlabex.databaseMetadata;

import com.norlabex.databaseMetadata.util.ICacheable;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * Writes numeric column values as SQL literals, and finds a table's
 * localised table (the table named with the suffix _LOC) through the
 * connection's metadata. Kept in the evaluator's transaction cache; the
 * connection is dropped when the cache drops the mapper.
 */
public class ReverseIDMapper implements IColumnValueMapper, ICacheable
{
	private static final String LOCALISED_SUFFIX = "_LOC";

	private Connection connection;
	private final Map<String, String> localisedNames = new HashMap<String, String>();

	public void setConnection(Connection connection)
	{
		if (this.connection != connection)
		{
			localisedNames.clear();
		}
		this.connection = connection;
	}

	/**
	 * @return the name of the table's localised table in the database, or null
	 *         when there is none
	 */
	public String getLocalisedTableName(String tableName) throws SQLException
	{
		String key = tableName.toUpperCase();
		if (localisedNames.containsKey(key))
		{
			return localisedNames.get(key);
		}
		String found = null;
		if (connection != null)
		{
			DatabaseMetaData metaData = connection.getMetaData();
			String wanted = tableName + LOCALISED_SUFFIX;
			ResultSet tables = metaData.getTables(null, null, "%", new String[] {"TABLE"});
			try
			{
				while (tables.next() && found == null)
				{
					String name = tables.getString("TABLE_NAME");
					if (name.equalsIgnoreCase(wanted))
					{
						found = name;
					}
				}
			}
			finally
			{
				tables.close();
			}
		}
		localisedNames.put(key, found);
		return found;
	}

	/**
	 * @return the column's value as a numeric literal, or NULL when the row
	 *         holds none
	 */
	public String remapValue(String tableName, String columnName, IRowValues values)
	{
		String value = (values == null) ? null : values.getValue(columnName);
		if (value == null || value.length() == 0 || value.equals("null"))
		{
			return "NULL";
		}
		try
		{
			return new java.math.BigDecimal(value.trim()).toPlainString();
		}
		catch (NumberFormatException e)
		{
			return "'" + value.replaceAll("'", "''") + "'";
		}
	}

	public void onRemoveFromCache()
	{
		connection = null;
		localisedNames.clear();
	}
}

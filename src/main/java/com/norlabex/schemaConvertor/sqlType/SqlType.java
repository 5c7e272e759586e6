package com.norlabex.schemaConvertor.sqlType;

import java.sql.Types;

/**
 * The column types the schema convertor writes; each generator gives them
 * the names its database uses.
 */
public enum SqlType
{
	STRING, CHARACTER, INTEGER, BIGINT, DECIMAL, FLOAT, DATE, TIME, TIMESTAMP, BINARY, CLOB;

	/**
	 * @param name a procparams type name (the java.sql.Types names) or a
	 *        schema convertor type name, in any case
	 * @return the type, or null when the name is none of them
	 */
	public static SqlType forName(String name)
	{
		if (name == null)
		{
			return null;
		}
		String n = name.trim().toUpperCase();
		if (n.equals("VARCHAR") || n.equals("NVARCHAR") || n.equals("STRING"))
		{
			return STRING;
		}
		if (n.equals("CHAR") || n.equals("NCHAR") || n.equals("CHARACTER") || n.equals("BIT") || n.equals("BOOLEAN"))
		{
			return CHARACTER;
		}
		if (n.equals("INTEGER") || n.equals("INT") || n.equals("SMALLINT") || n.equals("TINYINT"))
		{
			return INTEGER;
		}
		if (n.equals("BIGINT"))
		{
			return BIGINT;
		}
		if (n.equals("DECIMAL") || n.equals("NUMERIC") || n.equals("NUMBER"))
		{
			return DECIMAL;
		}
		if (n.equals("FLOAT") || n.equals("DOUBLE") || n.equals("REAL"))
		{
			return FLOAT;
		}
		if (n.equals("DATE"))
		{
			return DATE;
		}
		if (n.equals("TIME"))
		{
			return TIME;
		}
		if (n.equals("TIMESTAMP") || n.equals("DATETIME"))
		{
			return TIMESTAMP;
		}
		if (n.equals("BINARY") || n.equals("VARBINARY") || n.equals("LONGVARBINARY") || n.equals("BLOB"))
		{
			return BINARY;
		}
		if (n.equals("CLOB") || n.equals("LONGVARCHAR") || n.equals("LONGSTRING"))
		{
			return CLOB;
		}
		return null;
	}

	/**
	 * @param type a java.sql.Types code, as database metadata reports it
	 * @return the type, or null for a code with no schema convertor type
	 */
	public static SqlType forJdbcType(int type)
	{
		switch (type)
		{
			case Types.VARCHAR:
			case Types.NVARCHAR:
				return STRING;
			case Types.CHAR:
			case Types.NCHAR:
			case Types.BIT:
			case Types.BOOLEAN:
				return CHARACTER;
			case Types.INTEGER:
			case Types.SMALLINT:
			case Types.TINYINT:
				return INTEGER;
			case Types.BIGINT:
				return BIGINT;
			case Types.DECIMAL:
			case Types.NUMERIC:
				return DECIMAL;
			case Types.FLOAT:
			case Types.DOUBLE:
			case Types.REAL:
				return FLOAT;
			case Types.DATE:
				return DATE;
			case Types.TIME:
				return TIME;
			case Types.TIMESTAMP:
				return TIMESTAMP;
			case Types.BINARY:
			case Types.VARBINARY:
			case Types.LONGVARBINARY:
			case Types.BLOB:
				return BINARY;
			case Types.CLOB:
			case Types.NCLOB:
			case Types.LONGVARCHAR:
			case Types.LONGNVARCHAR:
				return CLOB;
			default:
				return null;
		}
	}
}

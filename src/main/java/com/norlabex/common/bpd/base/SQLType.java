package com.norlabex.common.bpd.base;

/**
 * Definition element <code>SQLType</code> of the business process model.
 */
public class SQLType
{
	private static final String[] TYPE_NAMES = {"BIGINT", "BINARY", "BIT", "CHAR", "DATE", "DECIMAL", "DOUBLE", "FLOAT", "INTEGER", "LONGVARBINARY", "LONGVARCHAR", "NUMERIC", "OTHER", "REAL", "SMALLINT", "TIME", "TIMESTAMP", "TINYINT", "VARBINARY", "VARCHAR", "GTResultSet", "BLOB", "CLOB", "NULL", "PLSQLTable", "GTMultiResultSet", null, "NVARCHAR", "NCHAR"};
	private SQLType elementType;
	private int scale;
	private Integer size;
	private int type;

	/**
	 * @return the SQL type code of a type name, ignoring case, or -1
	 */
	public static int convertEnumForType(String name)
	{
		for (int i = 0; i < TYPE_NAMES.length; i++)
		{
			if (TYPE_NAMES[i] != null && TYPE_NAMES[i].equalsIgnoreCase(name))
			{
				return i;
			}
		}
		return -1;
	}

	public SQLType getElementType()
	{
		return elementType;
	}

	public int getScale()
	{
		return scale;
	}

	public Integer getSize()
	{
		return size;
	}

	/**
	 * @return the name of an SQL type code (the codes that DBTypeMapper maps to java.sql.Types), or null
	 */
	public static String getStringEnumForType(int type)
	{
		return type >= 0 && type < TYPE_NAMES.length ? TYPE_NAMES[type] : null;
	}

	public int getType()
	{
		return type;
	}

	public void setScale(int value)
	{
		this.scale = value;
	}

	public void setSize(Integer value)
	{
		this.size = value;
	}

	public void setType(int value)
	{
		this.type = value;
	}
}

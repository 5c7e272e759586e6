/*
 * Maps the schema convertor's column types and logical names to one database's SQL. The type
 * string is trimmed and lower-cased once, in the constructor. The isOracle, isSqlServer and isDb2
 * checks on that string choose the spellings in getTypeName and the extra statement run after
 * dropping a column. A type that matches none of the checks gets the ANSI spellings.
 */
package com.norlabex.schemaConvertor.generator;

import com.norlabex.databaseMetadata.util.IdMap;
import com.norlabex.schemaConvertor.sqlType.SqlType;
import com.norlabex.schemaConvertor.statements.IStatement;
import com.norlabex.schemaConvertor.statements.Options;
import com.norlabex.schemaConvertor.statements.Size;
import com.norlabex.schemaConvertor.util.TestFilter;

/**
 * The generators: "oracle", "sqlserver" (or "mssql"), "db2", and the ANSI
 * generator for any other type (H2, PostgreSQL, MySQL, and "schemaConvertor",
 * the form script files are written in).
 */
public class Generator implements IGenerator
{
	private static final int DEFAULT_STRING_LENGTH = 255;

	private final String type;
	private final TestFilter filter;
	private final IdMap idMap;
	private final Options options;

	protected Generator(String type, TestFilter filter, IdMap idMap, Options options)
	{
		// A null type counts as "ansi", which matches no vendor check.
		this.type = (type == null) ? "ansi" : type.trim().toLowerCase();
		this.filter = filter;
		this.idMap = idMap;
		this.options = options;
	}

	/**
	 * @param type the database type (setting kernel.expando.database.type) or
	 *        "schemaConvertor"
	 */
	public static IGenerator getGenerator(String type, TestFilter filter, IdMap idMap, Options options)
	{
		return new Generator(type, filter, idMap, options);
	}

	private boolean isOracle()
	{
		// Prefix tests let values such as "oracle12" or "db2i" match, while SQL Server needs one
		// of its exact names.
		return type.startsWith("oracle");
	}

	private boolean isSqlServer()
	{
		return type.equals("sqlserver") || type.equals("mssql");
	}

	private boolean isDb2()
	{
		return type.startsWith("db2");
	}

	public SqlType getSqlType(String typeName)
	{
		return SqlType.forName(typeName);
	}

	public SqlType getSqlType(int jdbcType, int scale)
	{
		// For example, NUMERIC with a scale of 0 or below becomes INTEGER on Oracle, but DECIMAL
		// through forJdbcType on other databases.
		if (isOracle() && jdbcType == java.sql.Types.NUMERIC && scale <= 0)
		{
			// Oracle reports NUMBER(n) columns, integers included, as NUMERIC; those with no digits after the point are integers
			return SqlType.INTEGER;
		}
		return SqlType.forJdbcType(jdbcType);
	}

	public String getTypeName(SqlType sqlType, Size size)
	{
		// A null size is read as length and scale 0, which picks each case's fallback: STRING on
		// Oracle gives VARCHAR2(255), INTEGER on Oracle gives NUMBER(10), and DECIMAL is written
		// without a precision.
		int length = (size == null) ? 0 : size.getLength();
		int scale = (size == null) ? 0 : size.getScale();
		switch (sqlType)
		{
			case STRING:
				String name = isOracle() ? "VARCHAR2" : (isSqlServer() ? "NVARCHAR" : "VARCHAR");
				return name + "(" + (length > 0 ? length : DEFAULT_STRING_LENGTH) + ")";
			case CHARACTER:
				return (isSqlServer() ? "NCHAR" : "CHAR") + "(" + (length > 0 ? length : 1) + ")";
			case INTEGER:
				return isOracle() ? "NUMBER(" + (length > 0 ? length : 10) + ")" : (isSqlServer() ? "INT" : "INTEGER");
			case BIGINT:
				return isOracle() ? "NUMBER(19)" : "BIGINT";
			case DECIMAL:
				String decimal = isOracle() ? "NUMBER" : "DECIMAL";
				// With length 10 and scale 2 this gives DECIMAL(10,2), or NUMBER(10,2) on Oracle.
				return (length > 0) ? decimal + "(" + length + "," + scale + ")" : decimal;
			case FLOAT:
				return (isOracle() || isSqlServer()) ? "FLOAT" : "DOUBLE PRECISION";
			case DATE:
				return isSqlServer() ? "DATETIME" : "DATE";
			case TIME:
				return isOracle() ? "DATE" : (isSqlServer() ? "DATETIME" : "TIME");
			case TIMESTAMP:
				return isSqlServer() ? "DATETIME" : "TIMESTAMP";
			case BINARY:
				return isSqlServer() ? "VARBINARY(MAX)" : "BLOB";
			case CLOB:
				return isSqlServer() ? "NVARCHAR(MAX)" : "CLOB";
			default:
				throw new IllegalArgumentException("No column type for " + sqlType);
		}
	}

	public String getName(String logicalName)
	{
		// With no id map, the logical name is used unchanged.
		return (idMap == null) ? logicalName : idMap.map(logicalName);
	}

	public String getPostDropColumnStatement(String tableName)
	{
		// On DB2 the table is reorganised after a column is dropped, as in CALL
		// SYSPROC.ADMIN_CMD('REORG TABLE T'); every other database gets "".
		return isDb2() ? "CALL SYSPROC.ADMIN_CMD('REORG TABLE " + getName(tableName) + "')" : "";
	}

	public Options getOptions()
	{
		return options;
	}

	public boolean accept(IStatement statement)
	{
		// A null filter lets every statement through.
		return filter == null || filter.accept(statement);
	}
}

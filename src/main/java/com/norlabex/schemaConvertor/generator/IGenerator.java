package com.norlabex.schemaConvertor.generator;

import com.norlabex.schemaConvertor.sqlType.SqlType;
import com.norlabex.schemaConvertor.statements.IStatement;
import com.norlabex.schemaConvertor.statements.Options;
import com.norlabex.schemaConvertor.statements.Size;

/**
 * Writes statements in the SQL of one kind of database.
 */
public interface IGenerator
{
	/**
	 * @param typeName a procparams type name
	 * @return the type, or null when it has none
	 */
	public SqlType getSqlType(String typeName);

	/**
	 * @param jdbcType a java.sql.Types code
	 * @param scale the digits after the point, as metadata reports them
	 * @return the type, or null when it has none
	 */
	public SqlType getSqlType(int jdbcType, int scale);

	/**
	 * @return the database's name for a column type of a size (size may be null)
	 */
	public String getTypeName(SqlType type, Size size);

	/**
	 * @return the database's name for a table or column
	 */
	public String getName(String logicalName);

	/**
	 * @return the statement a table's column is dropped with, or "" when none
	 *         is needed after dropping a column
	 */
	public String getPostDropColumnStatement(String tableName);

	public Options getOptions();

	public boolean accept(IStatement statement);
}

/*
 * Holds one column's name, type, optional size and nullability. It renders the column's definition
 * inside CREATE TABLE, and the generator turns the type and size into its own SQL.
 */
package com.norlabex.schemaConvertor.statements;

import com.norlabex.schemaConvertor.generator.IGenerator;
import com.norlabex.schemaConvertor.sqlType.SqlType;

/**
 * A column definition.
 */
public class Column
{
	private String name;
	private SqlType type;
	private Size size;
	/**
	 * Columns allow NULL by default, so NOT NULL is written only after setAllowsNull(false).
	 */
	private boolean allowsNull = true;

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }
	public SqlType getType() { return type; }
	public void setType(SqlType type) { this.type = type; }
	public Size getSize() { return size; }
	public void setSize(Size size) { this.size = size; }
	public boolean getAllowsNull() { return allowsNull; }
	public void setAllowsNull(boolean allowsNull) { this.allowsNull = allowsNull; }

	String toSql(IGenerator generator)
	{
		// For a column id that does not allow null, this gives the generator's form of id, a
		// space, the generator's type text, then NOT NULL. The size goes to the generator
		// unchanged, even when it is null.
		return generator.getName(name) + " " + generator.getTypeName(type, size) + (allowsNull ? "" : " NOT NULL");
	}
}

package com.norlabex.schemaConvertor.statements;

/**
 * The table and columns a foreign key refers to.
 */
public class ForeignKeyReference extends NameList
{
	private String tableName;

	public String getTableName()
	{
		return tableName;
	}

	public void setTableName(String tableName)
	{
		this.tableName = tableName;
	}
}

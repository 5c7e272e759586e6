/*
 * Holds a table name and query fields read by index, from 0 to below getNumberQueryFields, which
 * gives 0 when none are held.
 */
package com.norlabex.common.bpd.base;

/**
 * Definition element <code>CommonQueryDefinition</code> of the business process model.
 */
public class CommonQueryDefinition extends TypeDefinition
{
	private QueryField[] queryFields;
	private String tableName;

	public int getNumberQueryFields()
	{
		return queryFields == null ? 0 : queryFields.length;
	}

	public QueryField getQueryField(int index)
	{
		return queryFields[index];
	}

	public String getTableName()
	{
		return tableName;
	}
}

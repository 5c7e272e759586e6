package com.norlabex.common.bpd.base;

/**
 * Definition element <code>QueryField</code> of the business process model.
 */
public class QueryField extends Definition
{
	private String columnName;
	private String fieldName;
	private int type;

	public String getColumnName()
	{
		return columnName;
	}

	public String getFieldName()
	{
		return fieldName;
	}

	public int getType()
	{
		return type;
	}
}

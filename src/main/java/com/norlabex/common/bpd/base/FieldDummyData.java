package com.norlabex.common.bpd.base;

/**
 * Definition element <code>FieldDummyData</code> of the business process model.
 */
public class FieldDummyData extends Definition
{
	private String fieldName;
	private String value;

	public String getFieldName()
	{
		return fieldName;
	}

	public String getValue()
	{
		return value;
	}
}

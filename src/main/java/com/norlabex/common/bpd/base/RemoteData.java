package com.norlabex.common.bpd.base;

/**
 * Definition element <code>RemoteData</code> of the business process model.
 */
public class RemoteData extends Definition
{
	private int fieldLength;
	private FieldDefinitionReference value;

	public int getFieldLength()
	{
		return fieldLength;
	}

	public FieldDefinitionReference getValue()
	{
		return value;
	}
}

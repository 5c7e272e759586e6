package com.norlabex.common.bpd.base;

/**
 * Definition element <code>SimpleAssignment</code> of the business process model.
 */
public class SimpleAssignment extends Definition
{
	private int fieldIndex;
	private String value;

	public int getFieldIndex()
	{
		return fieldIndex;
	}

	public String getValue()
	{
		return value;
	}
}

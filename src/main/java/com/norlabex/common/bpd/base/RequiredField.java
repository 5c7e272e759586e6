package com.norlabex.common.bpd.base;

/**
 * Definition element <code>RequiredField</code> of the business process model.
 */
public class RequiredField extends Definition
{
	private int fieldIndex;

	public int getFieldIndex()
	{
		return fieldIndex;
	}

	public void setFieldIndex(int value)
	{
		this.fieldIndex = value;
	}
}

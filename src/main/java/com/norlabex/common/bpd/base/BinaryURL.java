package com.norlabex.common.bpd.base;

/**
 * Definition element <code>BinaryURL</code> of the business process model.
 */
public class BinaryURL extends Definition
{
	private String value;

	public String getValue()
	{
		return value;
	}

	public void setValue(String value)
	{
		this.value = value;
	}
}

package com.norlabex.common.bpd.base;

/**
 * Definition element <code>CustomComponentProperty</code> of the business process model.
 */
public class CustomComponentProperty extends Definition
{
	private String value;

	public String getValue()
	{
		return value;
	}
}

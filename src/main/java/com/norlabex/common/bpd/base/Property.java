package com.norlabex.common.bpd.base;

/**
 * Definition element <code>Property</code> of the business process model.
 */
public class Property extends Definition
{
	private String value;

	public String getValue()
	{
		return value;
	}
}

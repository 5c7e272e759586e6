package com.norlabex.common.bpd.base;

/**
 * Definition element <code>Pattern</code> of the business process model.
 */
public class Pattern extends Definition
{
	private String value;

	public String getValue()
	{
		return value;
	}
}

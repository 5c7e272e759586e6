package com.norlabex.common.bpd.base;

/**
 * Definition element <code>FieldMapping</code> of the business process model.
 */
public class FieldMapping extends Definition
{
	private String getter;
	private String setter;

	public String getGetter()
	{
		return getter;
	}

	public String getSetter()
	{
		return setter;
	}
}

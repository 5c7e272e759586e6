package com.norlabex.common.bpd.base;

/**
 * Definition element <code>XSinclude</code> of the business process model.
 */
public class XSinclude extends Definition
{
	private String schemaLocation;

	public String getSchemaLocation()
	{
		return schemaLocation;
	}
}

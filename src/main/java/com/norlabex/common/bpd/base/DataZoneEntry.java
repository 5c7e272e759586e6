package com.norlabex.common.bpd.base;

/**
 * Definition element <code>DataZoneEntry</code> of the business process model.
 */
public class DataZoneEntry extends Definition
{
	private String key;
	private String logicalName;

	public String getKey()
	{
		return key;
	}

	public String getLogicalName()
	{
		return logicalName;
	}
}

package com.norlabex.common.bpd.base;

/**
 * Definition element <code>PlatformsTable</code> of the business process model.
 */
public class PlatformsTable extends Definition
{
	private String platforms;

	public Platform getPlatform(int value)
	{
		return null;
	}

	public String getPlatforms()
	{
		return platforms;
	}
}

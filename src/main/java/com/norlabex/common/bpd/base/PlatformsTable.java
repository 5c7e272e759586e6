package com.norlabex.common.bpd.base;

/**
 * Definition element <code>PlatformsTable</code> of the business process model.
 */
public class PlatformsTable extends Definition
{
	private Platform[] platforms;

	public Platform getPlatform(int index)
	{
		return platforms[index];
	}

	public Platform[] getPlatforms()
	{
		return platforms;
	}
}

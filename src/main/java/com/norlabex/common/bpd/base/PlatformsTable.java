package com.norlabex.common.bpd.base;

/**
 * Definition element <code>PlatformsTable</code> of the business process model.
 */
public class PlatformsTable extends TypeDefinition
{
	private Platform[] platforms;

	public Platform getPlatform(int index)
	{
		return platforms != null && index < platforms.length ? platforms[index] : null;
	}

	public Platform[] getPlatforms()
	{
		return platforms;
	}
}

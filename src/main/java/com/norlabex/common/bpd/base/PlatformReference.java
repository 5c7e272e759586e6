package com.norlabex.common.bpd.base;

/**
 * Definition element <code>PlatformReference</code> of the business process model.
 */
public class PlatformReference extends ReferenceByScope
{
	private Platform platform;

	public Platform getPlatform()
	{
		return platform;
	}
}

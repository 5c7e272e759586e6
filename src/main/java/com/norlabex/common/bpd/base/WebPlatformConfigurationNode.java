package com.norlabex.common.bpd.base;

/**
 * Definition element <code>WebPlatformConfigurationNode</code> of the business process model.
 */
public class WebPlatformConfigurationNode extends ExecutableNavigationNode
{
	private Object webPlatformConfigurationDefinitionReference;

	public Object getWebPlatformConfigurationDefinitionReference()
	{
		return webPlatformConfigurationDefinitionReference;
	}
}

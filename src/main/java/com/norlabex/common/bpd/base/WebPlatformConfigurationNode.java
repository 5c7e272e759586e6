/*
 * Navigation node that points at one web platform configuration through a reference held in its
 * single field.
 */
package com.norlabex.common.bpd.base;

/**
 * Definition element <code>WebPlatformConfigurationNode</code> of the business process model.
 */
public class WebPlatformConfigurationNode extends ExecutableNavigationNode
{
	private WebPlatformConfigurationDefinitionReference webPlatformConfigurationDefinitionReference;

	public WebPlatformConfigurationDefinitionReference getWebPlatformConfigurationDefinitionReference()
	{
		// Returns the reference, not the definition; getWebPlatformConfigurationDefinition on it
		// yields the definition.
		return webPlatformConfigurationDefinitionReference;
	}
}

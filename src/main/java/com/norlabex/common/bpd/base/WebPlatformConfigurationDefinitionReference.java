package com.norlabex.common.bpd.base;

/**
 * Definition element <code>WebPlatformConfigurationDefinitionReference</code> of the business process model.
 */
public class WebPlatformConfigurationDefinitionReference extends TypeDefinitionReference
{

	/**
	 * @return the definition this reference was resolved to, or null before it is resolved
	 */
	public WebPlatformConfigurationDefinition getWebPlatformConfigurationDefinition()
	{
		return (WebPlatformConfigurationDefinition) object;
	}
}

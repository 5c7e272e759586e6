package com.norlabex.common.bpd.base;

/**
 * Definition element <code>WebPlatformConfigurationDefinitionReference</code> of the business process model.
 */
public class WebPlatformConfigurationDefinitionReference extends TypeDefinitionReference
{
}

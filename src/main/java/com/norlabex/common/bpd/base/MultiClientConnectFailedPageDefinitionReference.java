package com.norlabex.common.bpd.base;

/**
 * Definition element <code>MultiClientConnectFailedPageDefinitionReference</code> of the business process model.
 */
public class MultiClientConnectFailedPageDefinitionReference extends TypeDefinitionReference
{
}

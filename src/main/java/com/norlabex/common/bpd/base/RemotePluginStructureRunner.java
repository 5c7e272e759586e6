package com.norlabex.common.bpd.base;

/**
 * Definition element <code>RemotePluginStructureRunner</code> of the business process model.
 */
public class RemotePluginStructureRunner extends ExecutableNavigationNode
{
}

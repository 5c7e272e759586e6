package com.norlabex.common.bpd.base;

/**
 * Definition element <code>RemotePluginStructureMonitorConnection</code> of the business process model.
 */
public class RemotePluginStructureMonitorConnection extends ExecutableNavigationNode
{
}

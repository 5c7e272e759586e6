package com.norlabex.common.bpd.base;

/**
 * Definition element <code>RemotePluginStructureRunnerConnection</code> of the business process model.
 */
public class RemotePluginStructureRunnerConnection extends ExecutableNavigationNode
{
}

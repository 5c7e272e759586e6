package com.norlabex.common.bpd.base;

/**
 * Definition element <code>PluginStructureRunner</code> of the business process model.
 */
public class PluginStructureRunner extends ExecutableNavigationNode
{
}

package com.norlabex.common.bpd.base;

/**
 * Definition element <code>PluginContextReference</code> of the business process model.
 */
public class PluginContextReference extends ReferenceByScope
{
	private PluginContext pluginContext;

	public PluginContext getPluginContext()
	{
		return pluginContext;
	}
}

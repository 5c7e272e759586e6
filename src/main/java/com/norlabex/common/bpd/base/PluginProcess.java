package com.norlabex.common.bpd.base;

/**
 * Definition element <code>PluginProcess</code> of the business process model.
 */
public class PluginProcess extends ProcessDefinition
{
	private PluginContextReference pluginContext;

	public PluginContextReference getPluginContext()
	{
		return pluginContext;
	}
}

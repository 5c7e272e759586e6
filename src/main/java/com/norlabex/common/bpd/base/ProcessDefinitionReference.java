package com.norlabex.common.bpd.base;

/**
 * Definition element <code>ProcessDefinitionReference</code> of the business process model.
 */
public class ProcessDefinitionReference extends ObjectDefinitionReference
{
	private PluginProcess pluginProcess;
	private ProcessDefinition processDefinition;

	public PluginProcess getPluginProcess()
	{
		return pluginProcess;
	}

	public ProcessDefinition getProcessDefinition()
	{
		return processDefinition;
	}
}

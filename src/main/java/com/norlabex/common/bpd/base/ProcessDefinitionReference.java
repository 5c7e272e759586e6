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
		// the definition the reference was resolved to, unless one was given
		Object resolved = getObject();
		return processDefinition != null || !(resolved instanceof ProcessDefinition) ? processDefinition : (ProcessDefinition) resolved;
	}
}

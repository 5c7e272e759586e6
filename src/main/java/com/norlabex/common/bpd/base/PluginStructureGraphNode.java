package com.norlabex.common.bpd.base;

/**
 * Definition element <code>PluginStructureGraphNode</code> of the business process model.
 */
public class PluginStructureGraphNode extends NavigationNode
{
	private DataFlowEntry[] inwardDataFlows;
	private TypeDefinitionReference pluginStructureReference;

	public TypeDefinitionReference getPluginStructureReference()
	{
		return pluginStructureReference;
	}

	public void setInwardDataFlows(DataFlowEntry[] value)
	{
		this.inwardDataFlows = value;
	}

	public void setPluginStructureReference(TypeDefinitionReference value)
	{
		this.pluginStructureReference = value;
	}
}

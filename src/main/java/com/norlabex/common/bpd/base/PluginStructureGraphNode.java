/*
 * Navigation node that carries a TypeDefinitionReference to a plugin structure, stored by the
 * setter and returned unchanged by the getter.
 */
package com.norlabex.common.bpd.base;

/**
 * Definition element <code>PluginStructureGraphNode</code> of the business process model.
 */
public class PluginStructureGraphNode extends NavigationNode
{
	private TypeDefinitionReference pluginStructureReference;

	public TypeDefinitionReference getPluginStructureReference()
	{
		return pluginStructureReference;
	}

	public void setPluginStructureReference(TypeDefinitionReference value)
	{
		this.pluginStructureReference = value;
	}
}

package com.norlabex.common.bpd.base;

/**
 * Definition element <code>TreeViewDefinitionReference</code> of the business process model.
 */
public class TreeViewDefinitionReference extends TypeDefinitionReference
{
	private TreeViewDefinition treeViewDefinition;

	public TreeViewDefinition getTreeViewDefinition()
	{
		return treeViewDefinition;
	}
}

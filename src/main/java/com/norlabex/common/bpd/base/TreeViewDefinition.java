package com.norlabex.common.bpd.base;

/**
 * Definition element <code>TreeViewDefinition</code> of the business process model.
 */
public class TreeViewDefinition extends ViewDefinition
{
	private NodeView rootNode;

	public NodeView getRootNode()
	{
		return rootNode;
	}
}

package com.norlabex.common.bpd.base;

/**
 * Definition element <code>NavigationNodeReference</code> of the business process model: names a
 * navigation node of the process that holds it, the end of a transition. The process's
 * initialiser resolves the name to the node.
 */
public class NavigationNodeReference extends Reference
{
	public NavigationNode getNavigationNode()
	{
		return (NavigationNode) object;
	}
}

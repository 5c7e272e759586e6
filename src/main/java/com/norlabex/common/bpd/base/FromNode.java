package com.norlabex.common.bpd.base;

/**
 * Definition element <code>FromNode</code> of the business process model.
 */
public class FromNode extends Definition
{
	private NavigationNode navigationNode;
	private NavigationNode object;

	public NavigationNode getNavigationNode()
	{
		return navigationNode;
	}

	public void setObject(NavigationNode value)
	{
		this.object = value;
	}
}

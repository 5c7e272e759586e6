package com.norlabex.common.bpd.base;

/**
 * Definition element <code>ToNode</code> of the business process model.
 */
public class ToNode extends Definition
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

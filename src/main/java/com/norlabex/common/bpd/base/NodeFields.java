package com.norlabex.common.bpd.base;

/**
 * Definition element <code>NodeFields</code> of the business process model.
 */
public class NodeFields extends Definition
{
	private NodeView[] nodess;

	public NodeView getNodes(int index)
	{
		return nodess[index];
	}

	public int getNumberNodess()
	{
		return nodess == null ? 0 : nodess.length;
	}
}

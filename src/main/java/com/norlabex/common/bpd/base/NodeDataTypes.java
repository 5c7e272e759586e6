package com.norlabex.common.bpd.base;

/**
 * Definition element <code>NodeDataTypes</code> of the business process model.
 */
public class NodeDataTypes extends Definition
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

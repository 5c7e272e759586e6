package com.norlabex.common.bpd.base;

/**
 * Definition element <code>NodeDataTypes</code> of the business process model.
 */
public class NodeDataTypes extends Definition
{
	private NodeView[] nodes;
	private int numberNodess;

	public NodeView getNodes(int index)
	{
		return nodes[index];
	}

	public int getNumberNodess()
	{
		return numberNodess;
	}
}

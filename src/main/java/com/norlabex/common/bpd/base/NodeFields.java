package com.norlabex.common.bpd.base;

/**
 * Definition element <code>NodeFields</code> of the business process model.
 */
public class NodeFields extends Definition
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

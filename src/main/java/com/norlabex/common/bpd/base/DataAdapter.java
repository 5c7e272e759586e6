package com.norlabex.common.bpd.base;

/**
 * Definition element <code>DataAdapter</code> of the business process model.
 */
public class DataAdapter extends com.norlabex.common.bpd.implementation.ObjectDefinition
{
	private DataGraph[] graphs;

	public DataGraph[] getGraphs()
	{
		return graphs == null ? new DataGraph[0] : graphs;
	}
}

/*
 * Extends a data flow entry with nested entries and a target node; a DataFlow is itself a
 * DataFlowEntry, so dataFlows can hold further DataFlow elements and form a tree.
 */
package com.norlabex.common.bpd.base;

/**
 * Definition element <code>DataFlow</code> of the business process model.
 */
public class DataFlow extends DataFlowEntry
{
	private DataFlowEntry[] dataFlows;
	private ToNode toProcess;

	/**
	 * Copies every entry on each call, so n calls copy on the order of n squared entries.
	 */
	public void addDataFlow(DataFlowEntry value)
	{
		DataFlowEntry[] grown = new DataFlowEntry[dataFlows == null ? 1 : dataFlows.length + 1];
		if (dataFlows != null)
		{
			System.arraycopy(dataFlows, 0, grown, 0, dataFlows.length);
		}
		grown[grown.length - 1] = value;
		dataFlows = grown;
	}

	public DataFlowEntry[] getDataFlows()
	{
		return dataFlows;
	}

	public ToNode getToProcess()
	{
		return toProcess;
	}

	public void setDataFlows(DataFlowEntry[] value)
	{
		this.dataFlows = value;
	}
}

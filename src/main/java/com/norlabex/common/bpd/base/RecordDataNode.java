package com.norlabex.common.bpd.base;

/**
 * Definition element <code>RecordDataNode</code> of the business process model.
 */
public class RecordDataNode extends DataNode
{
	private boolean rowInstance;
	private boolean type;

	public boolean getRowInstance()
	{
		return rowInstance;
	}

	public boolean getType()
	{
		return type;
	}
}

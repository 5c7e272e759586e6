package com.norlabex.common.bpd.base;

/**
 * Definition element <code>JoinDataNode</code> of the business process model.
 */
public class JoinDataNode extends DataNode
{
	private int inputCount;

	public int getInputCount()
	{
		return inputCount;
	}
}

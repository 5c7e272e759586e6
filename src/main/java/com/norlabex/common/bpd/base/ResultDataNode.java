package com.norlabex.common.bpd.base;

/**
 * Definition element <code>ResultDataNode</code> of the business process model.
 */
public class ResultDataNode extends DataNode
{
	private SubtypeDefinitionReference result;

	public SubtypeDefinitionReference getResult()
	{
		return result;
	}
}

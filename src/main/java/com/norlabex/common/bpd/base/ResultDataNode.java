package com.norlabex.common.bpd.base;

/**
 * Definition element <code>ResultDataNode</code> of the business process model.
 */
public class ResultDataNode extends DataNode
{
	private FieldDefinition result;

	/**
	 * @return the field that describes the graph's result, like a parameter field of the parameter
	 * node; a plain field without a subtype when the node declares none
	 */
	public FieldDefinition getResult()
	{
		return result == null ? new FieldDefinition() : result;
	}
}

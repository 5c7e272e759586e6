package com.norlabex.common.bpd.base;

/**
 * Definition element <code>ParameterDataNode</code> of the business process model.
 */
public class ParameterDataNode extends DataNode
{
	private FieldDefinition[] parameters;

	public int getNumberParameters()
	{
		return parameters == null ? 0 : parameters.length;
	}

	public FieldDefinition[] getParameters()
	{
		return parameters == null ? new FieldDefinition[0] : parameters;
	}
}

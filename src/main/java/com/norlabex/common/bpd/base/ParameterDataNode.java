package com.norlabex.common.bpd.base;

/**
 * Definition element <code>ParameterDataNode</code> of the business process model.
 */
public class ParameterDataNode extends DataNode
{
	private int numberParameters;
	private FieldDefinition[] parameters;

	public int getNumberParameters()
	{
		return numberParameters;
	}

	public FieldDefinition[] getParameters()
	{
		return parameters;
	}
}

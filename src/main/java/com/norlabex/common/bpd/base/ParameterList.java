package com.norlabex.common.bpd.base;

/**
 * Definition element <code>ParameterList</code> of the business process model.
 */
public class ParameterList extends Definition
{
	private int numberParameterss;
	private FieldDefinition[] parameterss;

	public int getNumberParameterss()
	{
		return numberParameterss;
	}

	public FieldDefinition getParameters(int index)
	{
		return parameterss[index];
	}

	public FieldDefinition[] getParameterss()
	{
		return parameterss;
	}
}

/*
 * Holds an ordered list of parameter field definitions.
 */
package com.norlabex.common.bpd.base;

/**
 * Definition element <code>ParameterList</code> of the business process model.
 */
public class ParameterList extends Definition
{
	private FieldDefinition[] parameterss;

	public int getNumberParameterss()
	{
		return parameterss == null ? 0 : parameterss.length;
	}

	/**
	 * Throws NullPointerException when no parameters are set, even though the count then reads
	 * zero.
	 */
	public FieldDefinition getParameters(int index)
	{
		return parameterss[index];
	}

	public FieldDefinition[] getParameterss()
	{
		return parameterss;
	}
}

package com.norlabex.common.bpd.base;

/**
 * Definition element <code>ClassicProcess</code> of the business process model.
 */
public class ClassicProcess extends ProcessDefinition
{
	private int numberParameters;
	private Parameter[] parameters;
	private String v6Name;

	public int getNumberParameters()
	{
		return numberParameters;
	}

	public Parameter getParameter(int index)
	{
		return parameters[index];
	}

	public String getV6Name()
	{
		return v6Name;
	}
}

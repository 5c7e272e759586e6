package com.norlabex.common.bpd.base;

/**
 * Definition element <code>ClassicProcess</code> of the business process model.
 */
public class ClassicProcess extends ProcessDefinition
{
	private String v6Name;

	public String getV6Name()
	{
		return v6Name;
	}
}

package com.norlabex.common.bpd.base;

/**
 * Definition element <code>JMSProviderArgument</code> of the business process model.
 */
public class JMSProviderArgument
{
	private String name;
	private String value;

	public String getName()
	{
		return name;
	}

	public String getValue()
	{
		return value;
	}
}

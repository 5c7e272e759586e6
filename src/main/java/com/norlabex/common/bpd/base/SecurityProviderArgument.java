package com.norlabex.common.bpd.base;

import org.w3c.dom.Node;

/**
 * Definition element <code>SecurityProviderArgument</code> of the business process model.
 */
public class SecurityProviderArgument extends Definition
{
	private String value;

	public SecurityProviderArgument()
	{
	}

	/**
	 * Builds this definition from its element.
	 */
	public SecurityProviderArgument(Node node, Converter converter)
	{
		super(node, converter);
	}

	public String getValue()
	{
		return value;
	}
}

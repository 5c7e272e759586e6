package com.norlabex.common.bpd.base;

import org.w3c.dom.Node;

/**
 * Definition element <code>SecurityProvider</code> of the business process model.
 */
public class SecurityProvider extends Definition
{
	private String classname;
	private SecurityProviderArgument[] securityArguments;

	public SecurityProvider()
	{
	}

	/**
	 * Builds this definition from its element.
	 */
	public SecurityProvider(Node node, Converter converter)
	{
		super(node, converter);
	}

	public String getClassname()
	{
		return classname;
	}

	public int getNumberSecurityArguments()
	{
		return securityArguments == null ? 0 : securityArguments.length;
	}

	public SecurityProviderArgument getSecurityArgument(int index)
	{
		return securityArguments[index];
	}
}

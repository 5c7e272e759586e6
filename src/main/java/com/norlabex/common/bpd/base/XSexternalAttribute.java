package com.norlabex.common.bpd.base;

/**
 * Definition element <code>XSexternalAttribute</code> of the business process model.
 */
public class XSexternalAttribute extends Definition
{
	private String attributeName;
	private String attributeValue;

	public String getAttributeName()
	{
		return attributeName;
	}

	public String getAttributeValue()
	{
		return attributeValue;
	}
}

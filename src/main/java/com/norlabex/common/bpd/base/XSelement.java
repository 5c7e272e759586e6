package com.norlabex.common.bpd.base;

/**
 * Definition element <code>XSelement</code> of the business process model.
 */
public class XSelement extends com.norlabex.common.bpd.implementation.RecordDefinition
{
	private XScomplexType complexType;
	private String ref;

	public XScomplexType getComplexType()
	{
		return complexType;
	}

	public String getRef()
	{
		return ref;
	}
}

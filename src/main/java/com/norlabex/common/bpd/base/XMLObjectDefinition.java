package com.norlabex.common.bpd.base;

/**
 * Definition element <code>XMLObjectDefinition</code> of the business process model.
 */
public class XMLObjectDefinition extends com.norlabex.common.bpd.implementation.ObjectDefinition
{
	private String base;
	private String parentSchema;

	public String getBase()
	{
		return base;
	}

	public String getParentSchema()
	{
		return parentSchema;
	}
}

package com.norlabex.common.bpd.base;

/**
 * Definition element <code>XSsimpleType</code> of the business process model.
 */
public class XSsimpleType extends com.norlabex.common.bpd.implementation.RecordDefinition
{
	private XSrestriction restriction;

	public XSrestriction getRestriction()
	{
		return restriction;
	}
}

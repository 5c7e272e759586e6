package com.norlabex.common.bpd.base;

/**
 * Definition element <code>EventDefinition</code> of the business process model.
 */
public class EventDefinition extends com.norlabex.common.bpd.implementation.ObjectDefinition
{
	public static final int esIFtargetSessionIDHash = "targetSessionID".hashCode();

	private int code;

	public int getCode()
	{
		return code;
	}

	public void setCode(int value)
	{
		this.code = value;
	}
}

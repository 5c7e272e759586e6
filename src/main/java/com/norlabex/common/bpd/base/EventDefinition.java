package com.norlabex.common.bpd.base;

/**
 * Definition element <code>EventDefinition</code> of the business process model.
 */
public class EventDefinition extends com.norlabex.common.bpd.implementation.RecordDefinition
{
	public static final int esIFtargetSessionIDHash = "targetSessionID".hashCode();

	private int code;
	private int nameHash;

	public int getCode()
	{
		return code;
	}

	public int getNameHash()
	{
		return nameHash;
	}

	public void setNameHash(int value)
	{
		this.nameHash = value;
	}
}

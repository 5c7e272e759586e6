package com.norlabex.common.bpd.base;

/**
 * Definition element <code>RemoteParameter</code> of the business process model.
 */
public class RemoteParameter extends Definition
{
	private int direction;
	private FieldDefinition value;

	public int getDirection()
	{
		return direction;
	}

	public FieldDefinition getValue()
	{
		return value;
	}
}

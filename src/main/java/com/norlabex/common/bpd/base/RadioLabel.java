package com.norlabex.common.bpd.base;

/**
 * Definition element <code>RadioLabel</code> of the business process model.
 */
public class RadioLabel extends Definition
{
	private int objectId;

	public int getObjectId()
	{
		return objectId;
	}
}

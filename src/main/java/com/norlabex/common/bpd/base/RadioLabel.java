package com.norlabex.common.bpd.base;

/**
 * Definition element <code>RadioLabel</code> of the business process model.
 */
public class RadioLabel extends Definition
{
	private String objectId;

	public String getObjectId()
	{
		return objectId;
	}
}

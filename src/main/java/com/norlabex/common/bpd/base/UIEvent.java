package com.norlabex.common.bpd.base;

/**
 * Definition element <code>UIEvent</code> of the business process model.
 */
public class UIEvent extends EventDefinition
{
	private int code;

	public void setCode(int value)
	{
		this.code = value;
	}
}

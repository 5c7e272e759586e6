package com.norlabex.common.bpd.base;

/**
 * Definition element <code>SoapInputMessage</code> of the business process model.
 */
public class SoapInputMessage extends Definition
{
	private int use;

	public int getUse()
	{
		return use;
	}
}

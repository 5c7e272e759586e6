package com.norlabex.common.bpd.base;

/**
 * Definition element <code>Grammar</code> of the business process model.
 */
public class Grammar extends Definition
{
	private BinaryURL binaryURL;

	public BinaryURL getBinaryURL()
	{
		return binaryURL;
	}
}

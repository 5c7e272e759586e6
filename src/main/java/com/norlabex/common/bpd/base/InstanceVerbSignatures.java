package com.norlabex.common.bpd.base;

/**
 * Definition element <code>InstanceVerbSignatures</code> of the business process model.
 */
public class InstanceVerbSignatures extends Definition
{
	private VerbSignature[] verbss;

	public VerbSignature[] getVerbss()
	{
		return verbss;
	}
}

package com.norlabex.common.bpd.base;

/**
 * Definition element <code>StaticVerbSignatures</code> of the business process model.
 */
public class StaticVerbSignatures extends Definition
{
	private VerbSignature[] verbss;

	public VerbSignature[] getVerbss()
	{
		return verbss;
	}
}

package com.norlabex.common.bpd.base;

/**
 * Definition element <code>SoapMessage</code> of the business process model.
 */
public class SoapMessage extends com.norlabex.common.bpd.implementation.ObjectDefinition
{
	public static final int esIMaddSOAPHeaderHash = "addSOAPHeader".hashCode();

	private String soapHeader;

	public String getSoapHeader()
	{
		return soapHeader;
	}
}

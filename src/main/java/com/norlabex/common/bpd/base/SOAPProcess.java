/*
 * Process definition holding SOAP settings: integer codes for element form default and SOAP style,
 * plus an array of message name mappings.
 */
package com.norlabex.common.bpd.base;

/**
 * Definition element <code>SOAPProcess</code> of the business process model.
 */
public class SOAPProcess extends ProcessDefinition
{
	private int elementFormDefault;
	private MessageNameMapping[] messageMappingss;
	private int soapStyle;

	public int getElementFormDefault()
	{
		return elementFormDefault;
	}

	public MessageNameMapping[] getMessageMappingss()
	{
		return messageMappingss;
	}

	public int getSoapStyle()
	{
		return soapStyle;
	}
}

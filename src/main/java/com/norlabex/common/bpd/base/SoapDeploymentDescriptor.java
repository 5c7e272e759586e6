package com.norlabex.common.bpd.base;

/**
 * Definition element <code>SoapDeploymentDescriptor</code> of the business process model.
 */
public class SoapDeploymentDescriptor extends Definition
{
	private SoapValue[] soapValues;

	public int getNumberSoapValues()
	{
		return soapValues == null ? 0 : soapValues.length;
	}

	public SoapValue getSoapValue(int index)
	{
		return soapValues[index];
	}
}

package com.norlabex.common.bpd.base;

/**
 * Definition element <code>SoapDeploymentDescriptor</code> of the business process model.
 */
public class SoapDeploymentDescriptor extends Definition
{
	private int numberSoapValues;
	private SoapValue[] soapValues;

	public int getNumberSoapValues()
	{
		return numberSoapValues;
	}

	public SoapValue getSoapValue(int index)
	{
		return soapValues[index];
	}
}

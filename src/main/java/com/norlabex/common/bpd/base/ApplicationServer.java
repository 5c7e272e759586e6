package com.norlabex.common.bpd.base;

/**
 * Definition element <code>ApplicationServer</code> of the business process model.
 */
public class ApplicationServer extends Definition
{
	private Property[] initialContextProperties;

	public Property[] getInitialContextProperties()
	{
		return initialContextProperties;
	}
}

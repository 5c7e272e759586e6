package com.norlabex.common.bpd.base;

/**
 * Definition element <code>GTSoapFaultObject</code> of the business process model.
 */
public class GTSoapFaultObject
{
	private static final String esClassname = "GTSoapFaultObject";

	/**
	 * @return the name by which scripts know this type
	 */
	public static String getESClassname()
	{
		return esClassname;
	}
}

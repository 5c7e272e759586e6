package com.norlabex.common.bpd.base;

/**
 * Definition element <code>GTSoapParser</code> of the business process model.
 */
public class GTSoapParser
{
	private static final String esClassname = "GTSoapParser";
	public static final int esCMfromSoapHash = "fromSoap".hashCode();
	public static final int esCMtoSoapHash = "toSoap".hashCode();

	/**
	 * @return the name by which scripts know this type
	 */
	public static String getESClassname()
	{
		return esClassname;
	}
}

package com.norlabex.common.bpd.base;

/**
 * Definition element <code>GTZip</code> of the business process model.
 */
public class GTZip
{
	private static final String esClassname = "GTZip";

	/**
	 * @return the name by which scripts know this type
	 */
	public static String getESClassname()
	{
		return esClassname;
	}
}

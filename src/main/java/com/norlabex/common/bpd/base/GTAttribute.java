package com.norlabex.common.bpd.base;

/**
 * Definition element <code>GTAttribute</code> of the business process model.
 */
public class GTAttribute
{
	private static final String esClassname = "GTAttribute";

	/**
	 * @return the name by which scripts know this type
	 */
	public static String getESClassname()
	{
		return esClassname;
	}
}

package com.norlabex.common.bpd.base;

/**
 * Definition element <code>GTDiv</code> of the business process model.
 */
public class GTDiv
{
	private static final String esClassname = "GTDiv";

	/**
	 * @return the name by which scripts know this type
	 */
	public static String getESClassname()
	{
		return esClassname;
	}
}

package com.norlabex.common.bpd.base;

/**
 * Definition element <code>GTCache</code> of the business process model.
 */
public class GTCache
{
	private static final String esClassname = "GTCache";

	/**
	 * @return the name by which scripts know this type
	 */
	public static String getESClassname()
	{
		return esClassname;
	}
}

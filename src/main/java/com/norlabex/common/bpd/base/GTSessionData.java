package com.norlabex.common.bpd.base;

/**
 * Definition element <code>GTSessionData</code> of the business process model.
 */
public class GTSessionData
{
	private static final String esClassname = "GTSessionData";

	/**
	 * @return the name by which scripts know this type
	 */
	public static String getESClassname()
	{
		return esClassname;
	}
}

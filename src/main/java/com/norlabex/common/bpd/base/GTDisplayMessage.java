package com.norlabex.common.bpd.base;

/**
 * Definition element <code>GTDisplayMessage</code> of the business process model.
 */
public class GTDisplayMessage
{
	private static final String esClassname = "GTDisplayMessage";

	/**
	 * @return the name by which scripts know this type
	 */
	public static String getESClassname()
	{
		return esClassname;
	}
}

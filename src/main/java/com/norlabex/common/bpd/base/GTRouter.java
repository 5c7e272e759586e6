package com.norlabex.common.bpd.base;

/**
 * Definition element <code>GTRouter</code> of the business process model.
 */
public class GTRouter
{
	private static final String esClassname = "GTRouter";

	/**
	 * @return the name by which scripts know this type
	 */
	public static String getESClassname()
	{
		return esClassname;
	}
}

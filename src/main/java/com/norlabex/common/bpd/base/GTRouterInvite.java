package com.norlabex.common.bpd.base;

/**
 * Definition element <code>GTRouterInvite</code> of the business process model.
 */
public class GTRouterInvite
{
	private static final String esClassname = "GTRouterInvite";

	/**
	 * @return the name by which scripts know this type
	 */
	public static String getESClassname()
	{
		return esClassname;
	}
}

package com.norlabex.common.bpd.base;

/**
 * Definition element <code>RemoteTree</code> of the business process model.
 */
public class RemoteTree extends Definition
{
	private static final String esClassname = "GTRemoteTree";

	/**
	 * @return the name by which scripts know this type
	 */
	public static String getESClassname()
	{
		return esClassname;
	}
}

package com.norlabex.common.bpd.base;

/**
 * Definition element <code>RemoteFormHolder</code> of the business process model.
 */
public class RemoteFormHolder extends Definition
{
	private static final String esClassname = "GTRemoteFormHolder";

	/**
	 * @return the name by which scripts know this type
	 */
	public static String getESClassname()
	{
		return esClassname;
	}
}

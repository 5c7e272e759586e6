package com.norlabex.common.bpd.base;

/**
 * Definition element <code>GTMessageDigest</code> of the business process model.
 */
public class GTMessageDigest
{
	private static final String esClassname = "GTMessageDigest";
	public static final int esIMdigestHash = "digest".hashCode();

	/**
	 * @return the name by which scripts know this type
	 */
	public static String getESClassname()
	{
		return esClassname;
	}
}

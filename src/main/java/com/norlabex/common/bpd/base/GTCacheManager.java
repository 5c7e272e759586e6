package com.norlabex.common.bpd.base;

/**
 * The cache manager that scripts reach as a global object.
 */
public class GTCacheManager
{
	private static final String esClassname = "GTCacheManager";

	/**
	 * @return the name by which scripts know this type
	 */
	public static String getESClassname()
	{
		return esClassname;
	}
}

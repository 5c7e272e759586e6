package com.norlabex.common.client.grasp;

/**
 * The version of the GRASP protocol the kernel speaks, reported to clients in PRODUCT_INFO.
 */
public class GraspVersion
{
	private static final String VERSION = "1.8";

	public static String value()
	{
		return VERSION;
	}
}

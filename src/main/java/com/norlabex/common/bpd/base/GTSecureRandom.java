package com.norlabex.common.bpd.base;

/**
 * Definition element <code>GTSecureRandom</code> of the business process model.
 */
public class GTSecureRandom
{
	private static final String esClassname = "GTSecureRandom";
	public static final int esIMnextStringHash = "nextString".hashCode();

	/**
	 * @return the name by which scripts know this type
	 */
	public static String getESClassname()
	{
		return esClassname;
	}
}

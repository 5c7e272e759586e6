package com.norlabex.common.bpd.base;

/**
 * Definition element <code>GTVerbSignatureType</code> of the business process model.
 */
public class GTVerbSignatureType
{
	private static final String esClassname = "GTVerbSignatureType";
	public static final int esIMgetNameHash = "getName".hashCode();

	/**
	 * @return the name by which scripts know this type
	 */
	public static String getESClassname()
	{
		return esClassname;
	}
}

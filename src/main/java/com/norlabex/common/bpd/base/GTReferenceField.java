package com.norlabex.common.bpd.base;

/**
 * Definition element <code>GTReferenceField</code> of the business process model.
 */
public class GTReferenceField
{
	private static final String esClassname = "GTReferenceField";
	public static final int esIMgetTypeReferenceHash = "getTypeReference".hashCode();

	/**
	 * @return the name by which scripts know this type
	 */
	public static String getESClassname()
	{
		return esClassname;
	}
}

package com.norlabex.common.bpd.base;

/**
 * Definition element <code>GTEntityInterfaceType</code> of the business process model.
 */
public class GTEntityInterfaceType
{
	private static final String esClassname = "GTEntityInterfaceType";
	public static final int esIMgetInstanceVerbsHash = "getInstanceVerbs".hashCode();
	public static final int esIMgetStaticVerbsHash = "getStaticVerbs".hashCode();

	/**
	 * @return the name by which scripts know this type
	 */
	public static String getESClassname()
	{
		return esClassname;
	}
}

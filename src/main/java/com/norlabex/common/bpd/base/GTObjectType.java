package com.norlabex.common.bpd.base;

/**
 * Definition element <code>GTObjectType</code> of the business process model.
 */
public class GTObjectType
{
	private static final String esClassname = "GTObjectType";
	public static final int esIMgetInstanceProceduresHash = "getInstanceProcedures".hashCode();
	public static final int esIMgetStaticProceduresHash = "getStaticProcedures".hashCode();

	/**
	 * @return the name by which scripts know this type
	 */
	public static String getESClassname()
	{
		return esClassname;
	}
}

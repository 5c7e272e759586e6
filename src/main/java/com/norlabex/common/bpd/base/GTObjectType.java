package com.norlabex.common.bpd.base;

/**
 * Definition element <code>GTObjectType</code> of the business process model. Scripts know the type
 * as <code>GTObjectType</code>; the <code>es…Hash</code> constants are the hashes of the method, static
 * method, field and constant names its script object dispatches on.
 */
public class GTObjectType extends com.norlabex.common.bpd.implementation.ObjectDefinition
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

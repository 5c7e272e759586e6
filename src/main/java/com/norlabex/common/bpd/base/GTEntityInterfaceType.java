package com.norlabex.common.bpd.base;

/**
 * Definition element <code>GTEntityInterfaceType</code> of the business process model. Scripts know the type
 * as <code>GTEntityInterfaceType</code>; the <code>es…Hash</code> constants are the hashes of the method, static
 * method, field and constant names its script object dispatches on.
 */
public class GTEntityInterfaceType extends com.norlabex.common.bpd.implementation.ObjectDefinition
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

package com.norlabex.common.bpd.base;

/**
 * Definition element <code>GTVerbSignatureType</code> of the business process model. Scripts know the type
 * as <code>GTVerbSignatureType</code>; the <code>es…Hash</code> constants are the hashes of the method, static
 * method, field and constant names its script object dispatches on.
 */
public class GTVerbSignatureType extends com.norlabex.common.bpd.implementation.ObjectDefinition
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

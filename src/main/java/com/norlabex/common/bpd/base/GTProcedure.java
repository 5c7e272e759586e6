package com.norlabex.common.bpd.base;

/**
 * Definition element <code>GTProcedure</code> of the business process model. Scripts know the type
 * as <code>GTProcedure</code>; the <code>es…Hash</code> constants are the hashes of the method, static
 * method, field and constant names its script object dispatches on.
 */
public class GTProcedure extends com.norlabex.common.bpd.implementation.ObjectDefinition
{
	private static final String esClassname = "GTProcedure";
	public static final int esIMgetNameHash = "getName".hashCode();
	public static final int esIMgetParametersHash = "getParameters".hashCode();
	public static final int esIMgetResultHash = "getResult".hashCode();

	/**
	 * @return the name by which scripts know this type
	 */
	public static String getESClassname()
	{
		return esClassname;
	}
}

package com.norlabex.common.bpd.base;

/**
 * Definition element <code>GTProcedure</code> of the business process model.
 */
public class GTProcedure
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

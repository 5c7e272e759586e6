package com.norlabex.common.bpd.base;

/**
 * Definition element <code>GTTimer</code> of the business process model. Scripts know the type
 * as <code>GTTimer</code>; the <code>es…Hash</code> constants are the hashes of the method, static
 * method, field and constant names its script object dispatches on.
 */
public class GTTimer extends TypeDefinition
{
	private static final String esClassname = "GTTimer";
	public static final int esIFtimeoutHash = "timeout".hashCode();
	public static final int esIMstartHash = "start".hashCode();

	/**
	 * @return the name by which scripts know this type
	 */
	public static String getESClassname()
	{
		return esClassname;
	}
}

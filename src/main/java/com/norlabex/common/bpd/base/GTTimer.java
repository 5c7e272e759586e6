package com.norlabex.common.bpd.base;

/**
 * Definition element <code>GTTimer</code> of the business process model.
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

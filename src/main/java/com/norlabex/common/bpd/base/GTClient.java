package com.norlabex.common.bpd.base;

/**
 * Definition element <code>GTClient</code> of the business process model.
 */
public class GTClient
{
	private static final String esClassname = "GTClient";
	public static final int esCMbackHash = "back".hashCode();
	public static final int esCMforwardHash = "forward".hashCode();
	public static final int esCMloadResourceHash = "loadResource".hashCode();
	public static final int esCMloadResourcesHash = "loadResources".hashCode();
	public static final int esCMpushStateHash = "pushState".hashCode();

	/**
	 * @return the name by which scripts know this type
	 */
	public static String getESClassname()
	{
		return esClassname;
	}
}

package com.norlabex.common.bpd.base;

/**
 * Script type <code>GTClient</code>: the name scripts know it by and the hashes of the method
 * (<code>esIM</code>), static method (<code>esCM</code>), field (<code>esIF</code>) and constant
 * (<code>esCF</code>) names its script object dispatches on.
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

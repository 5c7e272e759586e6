package com.norlabex.common.bpd.base;

/**
 * Script type <code>GTIterator</code>: the name scripts know it by and the hashes of the method
 * (<code>esIM</code>), static method (<code>esCM</code>), field (<code>esIF</code>) and constant
 * (<code>esCF</code>) names its script object dispatches on.
 */
public class GTIterator
{
	private static final String esClassname = "GTIterator";
	public static final int esIMhasNextHash = "hasNext".hashCode();
	public static final int esIMnextHash = "next".hashCode();
	public static final int esIMremoveHash = "remove".hashCode();

	/**
	 * @return the name by which scripts know this type
	 */
	public static String getESClassname()
	{
		return esClassname;
	}
}

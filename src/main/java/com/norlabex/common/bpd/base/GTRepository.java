package com.norlabex.common.bpd.base;

/**
 * Script type <code>GTRepository</code>: the name scripts know it by and the hashes of the method
 * (<code>esIM</code>), static method (<code>esCM</code>), field (<code>esIF</code>) and constant
 * (<code>esCF</code>) names its script object dispatches on.
 */
public class GTRepository
{
	private static final String esClassname = "GTRepository";
	public static final int esCMgetChildNamesHash = "getChildNames".hashCode();
	public static final int esCMgetChildPathsHash = "getChildPaths".hashCode();
	public static final int esCMisDirectoryHash = "isDirectory".hashCode();
	public static final int esCMisFileHash = "isFile".hashCode();
	public static final int esCMloadLocationHash = "loadLocation".hashCode();

	/**
	 * @return the name by which scripts know this type
	 */
	public static String getESClassname()
	{
		return esClassname;
	}
}

package com.norlabex.common.bpd.base;

/**
 * Definition element <code>GTRepository</code> of the business process model.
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

package com.norlabex.common.bpd.base;

/**
 * Script type <code>GTIndexing</code>: the name scripts know it by and the hashes of the method
 * (<code>esIM</code>), static method (<code>esCM</code>), field (<code>esIF</code>) and constant
 * (<code>esCF</code>) names its script object dispatches on.
 */
public class GTIndexing
{
	private static final String esClassname = "GTIndexing";
	public static final int esCMclearHash = "clear".hashCode();
	public static final int esCMconnectToIndexHash = "connectToIndex".hashCode();
	public static final int esCMcountByExampleHash = "countByExample".hashCode();
	public static final int esCMcreateRangeQueryHash = "createRangeQuery".hashCode();
	public static final int esCMcreateSubsetQueryHash = "createSubsetQuery".hashCode();
	public static final int esCMgetSizeHash = "getSize".hashCode();
	public static final int esCMimportCSVHash = "importCSV".hashCode();
	public static final int esCMindexHash = "index".hashCode();
	public static final int esCMoptimiseHash = "optimise".hashCode();
	public static final int esCMrebuildHash = "rebuild".hashCode();
	public static final int esCMremoveByExampleHash = "removeByExample".hashCode();
	public static final int esCMsearchByExampleHash = "searchByExample".hashCode();
	public static final int esCMupdateHash = "update".hashCode();

	/**
	 * @return the name by which scripts know this type
	 */
	public static String getESClassname()
	{
		return esClassname;
	}
}

package com.norlabex.common.bpd.base;

/**
 * Script type <code>GTCollection</code>: the name scripts know it by and the hashes of the method
 * (<code>esIM</code>), static method (<code>esCM</code>), field (<code>esIF</code>) and constant
 * (<code>esCF</code>) names its script object dispatches on.
 */
public class GTCollection
{
	private static final String esClassname = "GTCollection";
	public static final int esIMaddAllHash = "addAll".hashCode();
	public static final int esIMaddHash = "add".hashCode();
	public static final int esIMclearHash = "clear".hashCode();
	public static final int esIMcontainsAllHash = "containsAll".hashCode();
	public static final int esIMcontainsHash = "contains".hashCode();
	public static final int esIMisEmptyHash = "isEmpty".hashCode();
	public static final int esIMiteratorHash = "iterator".hashCode();
	public static final int esIMremoveAllHash = "removeAll".hashCode();
	public static final int esIMremoveHash = "remove".hashCode();
	public static final int esIMretainAllHash = "retainAll".hashCode();
	public static final int esIMsizeHash = "size".hashCode();

	/**
	 * @return the name by which scripts know this type
	 */
	public static String getESClassname()
	{
		return esClassname;
	}
}

package com.norlabex.common.bpd.base;

/**
 * Script type <code>JTAXid</code>: the name scripts know it by and the hashes of the method
 * (<code>esIM</code>), static method (<code>esCM</code>), field (<code>esIF</code>) and constant
 * (<code>esCF</code>) names its script object dispatches on.
 */
public class JTAXid
{
	private static final String esClassname = "JTAXid";
	public static final int esCFMAXBQUALSIZEHash = "MAXBQUALSIZE".hashCode();
	public static final int esCFMAXGTRIDSIZEHash = "MAXGTRIDSIZE".hashCode();
	public static final int esIMgetBranchQualifierHash = "getBranchQualifier".hashCode();
	public static final int esIMgetFormatIdHash = "getFormatId".hashCode();
	public static final int esIMgetGlobalTransactionIdHash = "getGlobalTransactionId".hashCode();

	/**
	 * @return the name by which scripts know this type
	 */
	public static String getESClassname()
	{
		return esClassname;
	}
}

package com.norlabex.common.bpd.base;

/**
 * Definition element <code>JTAXid</code> of the business process model.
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

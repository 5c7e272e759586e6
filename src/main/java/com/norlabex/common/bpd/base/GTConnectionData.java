package com.norlabex.common.bpd.base;

/**
 * Definition element <code>GTConnectionData</code> of the business process model.
 */
public class GTConnectionData
{
	private static final String esClassname = "GTConnectionData";
	public static final int esCFINBOUND_DIALLERHash = "INBOUND_DIALLER".hashCode();
	public static final int esCFINBOUND_TELEPHONEHash = "INBOUND_TELEPHONE".hashCode();
	public static final int esCFINBOUND_TEXTCHATHash = "INBOUND_TEXTCHAT".hashCode();
	public static final int esCFOUTBOUND_DIALLERHash = "OUTBOUND_DIALLER".hashCode();
	public static final int esCFOUTBOUND_TELEPHONEHash = "OUTBOUND_TELEPHONE".hashCode();
	public static final int esCFOUTBOUND_TEXTCHATHash = "OUTBOUND_TEXTCHAT".hashCode();
	public static final int esIFtypeHash = "type".hashCode();

	/**
	 * @return the name by which scripts know this type
	 */
	public static String getESClassname()
	{
		return esClassname;
	}
}

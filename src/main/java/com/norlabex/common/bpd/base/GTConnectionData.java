package com.norlabex.common.bpd.base;

/**
 * Script type <code>GTConnectionData</code>: the name scripts know it by and the hashes of the method
 * (<code>esIM</code>), static method (<code>esCM</code>), field (<code>esIF</code>) and constant
 * (<code>esCF</code>) names its script object dispatches on.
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

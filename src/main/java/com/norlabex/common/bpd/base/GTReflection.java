package com.norlabex.common.bpd.base;

/**
 * Script type <code>GTReflection</code>: the name scripts know it by and the hashes of the method
 * (<code>esIM</code>), static method (<code>esCM</code>), field (<code>esIF</code>) and constant
 * (<code>esCF</code>) names its script object dispatches on.
 */
public class GTReflection
{
	private static final String esClassname = "GTReflection";
	public static final int esCFENTITY_INTERFACE_TYPEHash = "ENTITY_INTERFACE_TYPE".hashCode();
	public static final int esCFINTERFACE_TYPEHash = "INTERFACE_TYPE".hashCode();
	public static final int esCFOBJECT_TYPEHash = "OBJECT_TYPE".hashCode();
	public static final int esCFPROCESS_TYPEHash = "PROCESS_TYPE".hashCode();
	public static final int esCFRECORD_TYPEHash = "RECORD_TYPE".hashCode();
	public static final int esCFVERB_SIGNATURE_TYPEHash = "VERB_SIGNATURE_TYPE".hashCode();

	/**
	 * @return the name by which scripts know this type
	 */
	public static String getESClassname()
	{
		return esClassname;
	}
}

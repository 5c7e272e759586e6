package com.norlabex.common.bpd.base;

/**
 * Script type <code>GTBizTalk</code>: the name scripts know it by and the hashes of the method
 * (<code>esIM</code>), static method (<code>esCM</code>), field (<code>esIF</code>) and constant
 * (<code>esCF</code>) names its script object dispatches on.
 */
public class GTBizTalk
{
	private static final String esClassname = "GTBizTalk";
	public static final int esIMaddBizTalkHash = "addBizTalk".hashCode();
	public static final int esIMaddBizTalkRequestXMLHash = "addBizTalkRequestXML".hashCode();
	public static final int esIMwriteOutFlatFileXMLHash = "writeOutFlatFileXML".hashCode();
	public static final int esIMwriteOutR3FlatFileXMLHash = "writeOutR3FlatFileXML".hashCode();

	/**
	 * @return the name by which scripts know this type
	 */
	public static String getESClassname()
	{
		return esClassname;
	}
}

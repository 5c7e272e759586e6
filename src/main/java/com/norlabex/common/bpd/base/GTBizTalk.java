package com.norlabex.common.bpd.base;

/**
 * Definition element <code>GTBizTalk</code> of the business process model.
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

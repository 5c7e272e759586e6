package com.norlabex.common.bpd.base;

/**
 * Script type <code>JMSSession</code>: the name scripts know it by and the hashes of the method
 * (<code>esIM</code>), static method (<code>esCM</code>), field (<code>esIF</code>) and constant
 * (<code>esCF</code>) names its script object dispatches on.
 */
public class JMSSession
{
	private static final String esClassname = "JMSSession";
	public static final int esCFAUTO_ACKNOWLEDGEHash = "AUTO_ACKNOWLEDGE".hashCode();
	public static final int esCFCLIENT_ACKNOWLEDGEHash = "CLIENT_ACKNOWLEDGE".hashCode();
	public static final int esCFDUPS_OK_ACKNOWLEDGEHash = "DUPS_OK_ACKNOWLEDGE".hashCode();
	public static final int esIMcloseHash = "close".hashCode();
	public static final int esIMcommitHash = "commit".hashCode();
	public static final int esIMcreateMessageHash = "createMessage".hashCode();
	public static final int esIMcreateTextMessageHash = "createTextMessage".hashCode();
	public static final int esIMrecoverHash = "recover".hashCode();
	public static final int esIMrollbackHash = "rollback".hashCode();

	/**
	 * @return the name by which scripts know this type
	 */
	public static String getESClassname()
	{
		return esClassname;
	}
}

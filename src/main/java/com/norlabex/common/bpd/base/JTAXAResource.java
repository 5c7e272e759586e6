package com.norlabex.common.bpd.base;

/**
 * Script type <code>JTAXAResource</code>: the name scripts know it by and the hashes of the method
 * (<code>esIM</code>), static method (<code>esCM</code>), field (<code>esIF</code>) and constant
 * (<code>esCF</code>) names its script object dispatches on.
 */
public class JTAXAResource
{
	private static final String esClassname = "JTAXAResource";
	public static final int esCFTMENDRSCANHash = "TMENDRSCAN".hashCode();
	public static final int esCFTMFAILHash = "TMFAIL".hashCode();
	public static final int esCFTMJOINHash = "TMJOIN".hashCode();
	public static final int esCFTMNOFLAGSHash = "TMNOFLAGS".hashCode();
	public static final int esCFTMONEPHASEHash = "TMONEPHASE".hashCode();
	public static final int esCFTMRESUMEHash = "TMRESUME".hashCode();
	public static final int esCFTMSTARTRSCANHash = "TMSTARTRSCAN".hashCode();
	public static final int esCFTMSUCCESSHash = "TMSUCCESS".hashCode();
	public static final int esCFTMSUSPENDHash = "TMSUSPEND".hashCode();
	public static final int esCFXA_OKHash = "XA_OK".hashCode();
	public static final int esCFXA_RDONLYHash = "XA_RDONLY".hashCode();
	public static final int esIMcommitHash = "commit".hashCode();
	public static final int esIMendHash = "end".hashCode();
	public static final int esIMforgetHash = "forget".hashCode();
	public static final int esIMgetTransactionTimeoutHash = "getTransactionTimeout".hashCode();
	public static final int esIMisSameRMHash = "isSameRM".hashCode();
	public static final int esIMprepareHash = "prepare".hashCode();
	public static final int esIMrecoverHash = "recover".hashCode();
	public static final int esIMrollbackHash = "rollback".hashCode();
	public static final int esIMsetTransactionTimeoutHash = "setTransactionTimeout".hashCode();
	public static final int esIMstartHash = "start".hashCode();

	/**
	 * @return the name by which scripts know this type
	 */
	public static String getESClassname()
	{
		return esClassname;
	}
}

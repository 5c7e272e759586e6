package com.norlabex.common.bpd.base;

/**
 * Script type <code>GTDiallerManager</code>: the name scripts know it by and the hashes of the method
 * (<code>esIM</code>), static method (<code>esCM</code>), field (<code>esIF</code>) and constant
 * (<code>esCF</code>) names its script object dispatches on.
 */
public class GTDiallerManager
{
	private static final String esClassname = "GTDiallerManager";
	public static final int esCMattachCampaignHash = "attachCampaign".hashCode();
	public static final int esCMconnectHeadsetHash = "connectHeadset".hashCode();
	public static final int esCMdetachCampaignHash = "detachCampaign".hashCode();
	public static final int esCMdisconnectHeadsetHash = "disconnectHeadset".hashCode();
	public static final int esCMincludeInCampaignRecordHash = "includeInCampaignRecord".hashCode();
	public static final int esCMlistAvailableCampaignsHash = "listAvailableCampaigns".hashCode();
	public static final int esCMlistCallFieldsHash = "listCallFields".hashCode();
	public static final int esCMprepareForCallbackHash = "prepareForCallback".hashCode();
	public static final int esCMreadFieldHash = "readField".hashCode();
	public static final int esCMsetCallFieldHash = "setCallField".hashCode();

	/**
	 * @return the name by which scripts know this type
	 */
	public static String getESClassname()
	{
		return esClassname;
	}
}

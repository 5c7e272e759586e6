package com.norlabex.common.bpd.base;

/**
 * Script type <code>GTDiallerInteraction</code>: the name scripts know it by and the hashes of the method
 * (<code>esIM</code>), static method (<code>esCM</code>), field (<code>esIF</code>) and constant
 * (<code>esCF</code>) names its script object dispatches on.
 */
public class GTDiallerInteraction
{
	private static final String esClassname = "GTDiallerInteraction";
	public static final int esIMcommenceHash = "commence".hashCode();
	public static final int esIMconsultConferenceToCampaignExecuteHash = "consultConferenceToCampaignExecute".hashCode();
	public static final int esIMconsultConferenceToCampaignStartHash = "consultConferenceToCampaignStart".hashCode();
	public static final int esIMconsultTransferToCampaignExecuteHash = "consultTransferToCampaignExecute".hashCode();
	public static final int esIMconsultTransferToCampaignStartHash = "consultTransferToCampaignStart".hashCode();
	public static final int esIMdoNotCallHash = "doNotCall".hashCode();
	public static final int esIMgetCampaignCodeHash = "getCampaignCode".hashCode();
	public static final int esIMgetDiallerDataHash = "getDiallerData".hashCode();
	public static final int esIMgetDiallerModeHash = "getDiallerMode".hashCode();
	public static final int esIMisCallFailedHash = "isCallFailed".hashCode();
	public static final int esIMisPendingContactHash = "isPendingContact".hashCode();
	public static final int esIMisRejectedHash = "isRejected".hashCode();
	public static final int esIMregisterCallbackHash = "registerCallback".hashCode();
	public static final int esIMrejectPreviewHash = "rejectPreview".hashCode();
	public static final int esIMsingleStepConferenceToCampaignHash = "singleStepConferenceToCampaign".hashCode();
	public static final int esIMsingleStepTransferToCampaignHash = "singleStepTransferToCampaign".hashCode();

	/**
	 * @return the name by which scripts know this type
	 */
	public static String getESClassname()
	{
		return esClassname;
	}
}

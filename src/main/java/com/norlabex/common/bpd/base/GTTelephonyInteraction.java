package com.norlabex.common.bpd.base;

/**
 * Script type <code>GTTelephonyInteraction</code>: the name scripts know it by and the hashes of the method
 * (<code>esIM</code>), static method (<code>esCM</code>), field (<code>esIF</code>) and constant
 * (<code>esCF</code>) names its script object dispatches on.
 */
public class GTTelephonyInteraction
{
	private static final String esClassname = "GTTelephonyInteraction";
	public static final int esIFdataHash = "data".hashCode();
	public static final int esIMconsultConferenceExecuteHash = "consultConferenceExecute".hashCode();
	public static final int esIMconsultConferenceStartHash = "consultConferenceStart".hashCode();
	public static final int esIMholdHash = "hold".hashCode();
	public static final int esIMisConsultCallHash = "isConsultCall".hashCode();
	public static final int esIMisDiallerInteractionHash = "isDiallerInteraction".hashCode();
	public static final int esIMreleaseConsultHash = "releaseConsult".hashCode();
	public static final int esIMretrieveHash = "retrieve".hashCode();
	public static final int esIMsingleStepConferenceHash = "singleStepConference".hashCode();

	/**
	 * @return the name by which scripts know this type
	 */
	public static String getESClassname()
	{
		return esClassname;
	}
}

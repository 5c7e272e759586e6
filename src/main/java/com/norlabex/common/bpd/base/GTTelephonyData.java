/*
 * Holds String.hashCode values of eleven method names, all esIM constants; setTransferTo is the
 * only setter, and it pairs with getTransferTo.
 */
package com.norlabex.common.bpd.base;

/**
 * Definition element <code>GTTelephonyData</code> of the business process model.
 */
public class GTTelephonyData
{
	public static final int esIMgetAssociatedCallIdHash = "getAssociatedCallId".hashCode();
	public static final int esIMgetCLIHash = "getCLI".hashCode();
	public static final int esIMgetCallIdHash = "getCallId".hashCode();
	public static final int esIMgetCollectedDigitsHash = "getCollectedDigits".hashCode();
	public static final int esIMgetDNISHash = "getDNIS".hashCode();
	public static final int esIMgetTransferToHash = "getTransferTo".hashCode();
	public static final int esIMgetUCIDHash = "getUCID".hashCode();
	/**
	 * Equals GTTelephonyInteraction.esIMisConsultCallHash, since both hash the literal
	 * "isConsultCall".
	 */
	public static final int esIMisConsultCallHash = "isConsultCall".hashCode();
	public static final int esIMisMainCallHash = "isMainCall".hashCode();
	public static final int esIMisOutboundDiallerCallHash = "isOutboundDiallerCall".hashCode();
	public static final int esIMsetTransferToHash = "setTransferTo".hashCode();
}

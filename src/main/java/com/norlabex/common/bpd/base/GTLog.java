package com.norlabex.common.bpd.base;

/**
 * Definition element <code>GTLog</code> of the business process model.
 */
public class GTLog
{
	private static final String esClassname = "GTLog";
	public static final int esIMasDebugHash = "asDebug".hashCode();
	public static final int esIMasErrorHash = "asError".hashCode();
	public static final int esIMasFatalHash = "asFatal".hashCode();
	public static final int esIMasInfoHash = "asInfo".hashCode();
	public static final int esIMasTraceHash = "asTrace".hashCode();
	public static final int esIMasWarningHash = "asWarning".hashCode();
	public static final int esIMgetLogFileNameHash = "getLogFileName".hashCode();

	/**
	 * @return the name by which scripts know this type
	 */
	public static String getESClassname()
	{
		return esClassname;
	}
}

package com.norlabex.common.bpd.base;

/**
 * Definition element <code>GTLog</code> of the business process model. Scripts know the type
 * as <code>GTLog</code>; the <code>es…Hash</code> constants are the hashes of the method, static
 * method, field and constant names its script object dispatches on.
 */
public class GTLog extends com.norlabex.common.bpd.implementation.ObjectDefinition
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

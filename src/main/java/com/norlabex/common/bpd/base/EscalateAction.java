package com.norlabex.common.bpd.base;

/**
 * Definition element <code>EscalateAction</code> of the business process model. Scripts know the type
 * as <code>GTEscalateAction</code>; the <code>es…Hash</code> constants are the hashes of the method, static
 * method, field and constant names its script object dispatches on.
 */
public class EscalateAction extends TypeDefinition
{
	private static final String esClassname = "GTEscalateAction";
	public static final int esIFsecondaryTimeoutHash = "secondaryTimeout".hashCode();
	public static final int esIMgetExcludesHash = "getExcludes".hashCode();
	public static final int esIMgetIncludesHash = "getIncludes".hashCode();
	public static final int esIMsetExcludesHash = "setExcludes".hashCode();
	public static final int esIMsetIncludesHash = "setIncludes".hashCode();

	/**
	 * @return the name by which scripts know this type
	 */
	public static String getESClassname()
	{
		return esClassname;
	}

	private Time secondaryTimeout;
	private TargetSet targetSet;

	public Time getSecondaryTimeout()
	{
		return secondaryTimeout;
	}

	public TargetSet getTargetSet()
	{
		return targetSet;
	}

	public void setSecondaryTimeout(Time value)
	{
		this.secondaryTimeout = value;
	}

	public void setTargetSet(TargetSet value)
	{
		this.targetSet = value;
	}
}

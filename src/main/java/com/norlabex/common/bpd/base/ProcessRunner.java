package com.norlabex.common.bpd.base;

/**
 * Definition element <code>ProcessRunner</code> of the business process model.
 */
public class ProcessRunner extends ProcessDefinition
{
	public static final int esIFtoRunHash = "toRun".hashCode();

	private boolean useANDJoin;

	public boolean getUseANDJoin()
	{
		return useANDJoin;
	}
}

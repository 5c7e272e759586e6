package com.norlabex.common.bpd.base;

/**
 * Definition element <code>RangeSubtypeDefinition</code> of the business process model.
 */
public class RangeSubtypeDefinition extends PrimitiveSubtypeDefinition
{
	private Range[] ranges;

	public Range[] getRanges()
	{
		return ranges;
	}
}

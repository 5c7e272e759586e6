package com.norlabex.common.bpd.base;

/**
 * Definition element <code>PatternSubtypeDefinition</code> of the business process model.
 */
public class PatternSubtypeDefinition extends PrimitiveSubtypeDefinition
{
	private Pattern[] patterns;

	public Pattern[] getPatterns()
	{
		return patterns;
	}
}

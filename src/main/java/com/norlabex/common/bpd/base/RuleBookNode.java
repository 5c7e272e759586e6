/*
 * Executable navigation node that holds a scoped reference to a rule book together with its
 * parameter and result arrays, all read only.
 */
package com.norlabex.common.bpd.base;

/**
 * Definition element <code>RuleBookNode</code> of the business process model.
 */
public class RuleBookNode extends ExecutableNavigationNode
{
	private Parameter[] parameters;
	private Result[] results;
	private RuleBookReference ruleBookReference;

	public Parameter[] getParameters()
	{
		return parameters;
	}

	public Result[] getResults()
	{
		return results;
	}

	public RuleBookReference getRuleBookReference()
	{
		return ruleBookReference;
	}
}

package com.norlabex.common.bpd.base;

/**
 * Definition element <code>RuleBookNode</code> of the business process model.
 */
public class RuleBookNode extends ExecutableNavigationNode
{
	private FieldDefinitionReference[] parameters;
	private FieldDefinitionReference[] results;
	private RuleBookReference ruleBookReference;

	public FieldDefinitionReference[] getParameters()
	{
		return parameters;
	}

	public FieldDefinitionReference[] getResults()
	{
		return results;
	}

	public RuleBookReference getRuleBookReference()
	{
		return ruleBookReference;
	}
}

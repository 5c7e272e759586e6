package com.norlabex.common.bpd.base;

/**
 * Definition element <code>RuleBookProcess</code> of the business process model.
 */
public class RuleBookProcess extends ProcessDefinition
{
	private RuleBookReference ruleBookReference;

	public RuleBookReference getRuleBookReference()
	{
		return ruleBookReference;
	}

	public void setRuleBookReference(RuleBookReference value)
	{
		this.ruleBookReference = value;
	}
}

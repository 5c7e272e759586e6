package com.norlabex.common.bpd.base;

/**
 * Definition element <code>ClientRuleBook</code> of the business process model.
 */
public class ClientRuleBook extends Definition
{
	private ClientRule[] rules;

	public ClientRule[] getRules()
	{
		return rules;
	}
}

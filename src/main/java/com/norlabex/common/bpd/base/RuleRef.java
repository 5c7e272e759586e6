package com.norlabex.common.bpd.base;

/**
 * Definition element <code>RuleRef</code> of the business process model.
 */
public class RuleRef extends Definition
{
}

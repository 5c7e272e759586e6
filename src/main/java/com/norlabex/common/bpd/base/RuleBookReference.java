package com.norlabex.common.bpd.base;

/**
 * Definition element <code>RuleBookReference</code> of the business process model.
 */
public class RuleBookReference extends ReferenceByScope
{
}

package com.norlabex.common.bpd.base;

/**
 * Definition element <code>EndNode</code> of the business process model.
 */
public class EndNode extends NavigationNode
{
}

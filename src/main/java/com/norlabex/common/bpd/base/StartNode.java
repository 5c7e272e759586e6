package com.norlabex.common.bpd.base;

/**
 * Definition element <code>StartNode</code> of the business process model.
 */
public class StartNode extends NavigationNode
{
}

package com.norlabex.common.bpd.base;

/**
 * Definition element <code>ToNode</code> of the business process model: the node a transition
 * leads to.
 */
public class ToNode extends NavigationNodeReference
{
}

package com.norlabex.common.bpd.base;

/**
 * Definition element <code>FromNode</code> of the business process model: the node a transition
 * leaves.
 */
public class FromNode extends NavigationNodeReference
{
}

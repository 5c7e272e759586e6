package com.norlabex.common.bpd.base;

/**
 * Definition element <code>DoNothingNode</code> of the business process model.
 */
public class DoNothingNode extends ExecutableNavigationNode
{
}

package com.norlabex.common.bpd.base;

/**
 * Definition element <code>NavigationNodeReference</code> of the business process model.
 */
public class NavigationNodeReference extends ToNode
{
}

package com.norlabex.common.bpd.base;

/**
 * Definition element <code>EndNodeReference</code> of the business process model.
 */
public class EndNodeReference extends ToNode
{
}

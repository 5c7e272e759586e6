package com.norlabex.common.bpd.base;

/**
 * Definition element <code>StartNodeReference</code> of the business process model.
 */
public class StartNodeReference extends FromNode
{
}

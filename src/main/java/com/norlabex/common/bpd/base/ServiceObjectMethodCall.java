package com.norlabex.common.bpd.base;

/**
 * Definition element <code>ServiceObjectMethodCall</code> of the business process model.
 */
public class ServiceObjectMethodCall extends ExecutableFunctionNode
{
}

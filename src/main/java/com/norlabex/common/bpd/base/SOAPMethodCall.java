package com.norlabex.common.bpd.base;

/**
 * Definition element <code>SOAPMethodCall</code> of the business process model.
 */
public class SOAPMethodCall extends ExecutableFunctionNode
{
}

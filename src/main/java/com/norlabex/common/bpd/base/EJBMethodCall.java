package com.norlabex.common.bpd.base;

/**
 * Definition element <code>EJBMethodCall</code> of the business process model.
 */
public class EJBMethodCall extends ExecutableFunctionNode
{
}

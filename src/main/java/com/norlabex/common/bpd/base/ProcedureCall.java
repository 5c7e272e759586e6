package com.norlabex.common.bpd.base;

/**
 * Definition element <code>ProcedureCall</code> of the business process model.
 */
public class ProcedureCall extends ExecutableFunctionNode
{
}

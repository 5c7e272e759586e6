package com.norlabex.common.bpd.base;

/**
 * Definition element <code>WhereExpression</code> of the business process model.
 */
public class WhereExpression extends Definition
{
}

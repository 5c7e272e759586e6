package com.norlabex.common.bpd.base;

/**
 * Definition element <code>PrimitiveSubtypeDefinition</code> of the business process model.
 */
public class PrimitiveSubtypeDefinition extends SubtypeDefinition
{
}

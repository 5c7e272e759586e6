package com.norlabex.common.bpd.base;

/**
 * Definition element <code>StaleDataPageDefinition</code> of the business process model.
 */
public class StaleDataPageDefinition extends StandardPageDefinition
{
}

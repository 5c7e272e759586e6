package com.norlabex.common.bpd.base;

/**
 * Definition element <code>MultiClientEndPageDefinition</code> of the business process model.
 */
public class MultiClientEndPageDefinition extends StandardPageDefinition
{
}

package com.norlabex.common.bpd.base;

/**
 * Definition element <code>EndPageDefinition</code> of the business process model.
 */
public class EndPageDefinition extends StandardPageDefinition
{
}

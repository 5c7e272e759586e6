package com.norlabex.common.bpd.base;

/**
 * Definition element <code>ErrorPageDefinition</code> of the business process model.
 */
public class ErrorPageDefinition extends StandardPageDefinition
{
}

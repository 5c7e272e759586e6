package com.norlabex.common.bpd.base;

/**
 * Definition element <code>CustomComponentFunctionDefinition</code> of the business process model.
 */
public class CustomComponentFunctionDefinition extends Definition
{
}

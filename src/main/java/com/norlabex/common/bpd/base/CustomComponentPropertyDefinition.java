package com.norlabex.common.bpd.base;

/**
 * Definition element <code>CustomComponentPropertyDefinition</code> of the business process model.
 */
public class CustomComponentPropertyDefinition extends Definition
{
}

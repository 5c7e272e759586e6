package com.norlabex.common.bpd.base;

/**
 * Definition element <code>UIEvent</code> of the business process model.
 */
public class UIEvent extends EventDefinition
{
}

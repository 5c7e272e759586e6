package com.norlabex.common.bpd.implementation;

/**
 * Definition element <code>EventDefinition</code> of the business process model.
 */
public class EventDefinition extends com.norlabex.common.bpd.base.EventDefinition
{
}

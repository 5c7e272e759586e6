package com.norlabex.common.bpd.base;

/**
 * Definition element <code>EventSignature</code> of the business process model.
 */
public class EventSignature extends EventDefinitionReference
{
}

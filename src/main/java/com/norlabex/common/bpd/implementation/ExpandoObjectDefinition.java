package com.norlabex.common.bpd.implementation;

/**
 * Definition element <code>ExpandoObjectDefinition</code> of the business process model.
 */
public class ExpandoObjectDefinition extends com.norlabex.common.bpd.implementation.ObjectDefinition
{
}

package com.norlabex.common.bpd.base;

/**
 * Definition element <code>LongField</code> of the business process model.
 */
public class LongField extends FieldDefinition
{
}

package com.norlabex.common.bpd.base;

/**
 * Definition element <code>LongStringField</code> of the business process model.
 */
public class LongStringField extends FieldDefinition
{
}

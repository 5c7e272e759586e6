package com.norlabex.common.bpd.base;

/**
 * Definition element <code>FloatField</code> of the business process model.
 */
public class FloatField extends FieldDefinition
{
}

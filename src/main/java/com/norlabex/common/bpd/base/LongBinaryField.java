package com.norlabex.common.bpd.base;

/**
 * Definition element <code>LongBinaryField</code> of the business process model.
 */
public class LongBinaryField extends FieldDefinition
{
}

package com.norlabex.common.bpd.base;

/**
 * Definition element <code>ArrayField</code> of the business process model.
 */
public class ArrayField extends FieldDefinition
{
}

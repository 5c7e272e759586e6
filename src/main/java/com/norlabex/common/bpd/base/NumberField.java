package com.norlabex.common.bpd.base;

/**
 * Definition element <code>NumberField</code> of the business process model.
 */
public class NumberField extends FieldDefinition
{
}

package com.norlabex.common.bpd.base;

/**
 * Definition element <code>BooleanField</code> of the business process model.
 */
public class BooleanField extends FieldDefinition
{
}

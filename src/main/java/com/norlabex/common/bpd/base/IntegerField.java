package com.norlabex.common.bpd.base;

/**
 * Definition element <code>IntegerField</code> of the business process model.
 */
public class IntegerField extends FieldDefinition
{
}

package com.norlabex.common.bpd.base;

/**
 * Definition element <code>DateField</code> of the business process model.
 */
public class DateField extends FieldDefinition
{
}

package com.norlabex.common.bpd.base;

/**
 * Definition element <code>ObjectField</code> of the business process model.
 */
public class ObjectField extends FieldDefinition
{
}

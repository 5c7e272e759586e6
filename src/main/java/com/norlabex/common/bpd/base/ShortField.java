package com.norlabex.common.bpd.base;

/**
 * Definition element <code>ShortField</code> of the business process model.
 */
public class ShortField extends FieldDefinition
{
}

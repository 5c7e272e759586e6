package com.norlabex.common.bpd.base;

/**
 * Definition element <code>ClobField</code> of the business process model.
 */
public class ClobField extends FieldDefinition
{
}

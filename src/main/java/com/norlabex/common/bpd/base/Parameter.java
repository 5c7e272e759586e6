package com.norlabex.common.bpd.base;

/**
 * Definition element <code>Parameter</code> of the business process model.
 */
public class Parameter extends FieldDefinitionReference
{
}

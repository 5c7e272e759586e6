package com.norlabex.common.bpd.base;

/**
 * Definition element <code>BeanField</code> of the business process model.
 */
public class BeanField extends FieldDefinition
{
}

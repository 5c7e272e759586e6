package com.norlabex.common.bpd.base;

/**
 * Definition element <code>Label</code> of the business process model.
 */
public class Label extends FormComponent
{
}

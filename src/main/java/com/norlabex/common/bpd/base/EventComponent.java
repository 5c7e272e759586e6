package com.norlabex.common.bpd.base;

/**
 * Definition element <code>EventComponent</code> of the business process model.
 */
public class EventComponent extends FormComponent
{
}

package com.norlabex.common.bpd.implementation;

/**
 * Definition element <code>FormItem</code> of the business process model.
 */
public class FormItem extends com.norlabex.common.bpd.base.FormItem
{
}

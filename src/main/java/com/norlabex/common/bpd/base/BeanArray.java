package com.norlabex.common.bpd.base;

/**
 * Definition element <code>BeanArray</code> of the business process model.
 */
public class BeanArray extends ArrayField
{
}

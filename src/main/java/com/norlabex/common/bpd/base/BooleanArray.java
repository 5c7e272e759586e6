package com.norlabex.common.bpd.base;

/**
 * Definition element <code>BooleanArray</code> of the business process model.
 */
public class BooleanArray extends ArrayField
{
}

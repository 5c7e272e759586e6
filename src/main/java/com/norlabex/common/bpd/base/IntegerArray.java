package com.norlabex.common.bpd.base;

/**
 * Definition element <code>IntegerArray</code> of the business process model.
 */
public class IntegerArray extends ArrayField
{
}

package com.norlabex.common.bpd.base;

/**
 * Definition element <code>NumberArray</code> of the business process model.
 */
public class NumberArray extends ArrayField
{
}

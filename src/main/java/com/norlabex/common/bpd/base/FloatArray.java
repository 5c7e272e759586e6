package com.norlabex.common.bpd.base;

/**
 * Definition element <code>FloatArray</code> of the business process model.
 */
public class FloatArray extends ArrayField
{
}

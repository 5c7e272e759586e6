package com.norlabex.common.bpd.base;

/**
 * Definition element <code>StringArray</code> of the business process model.
 */
public class StringArray extends ArrayField
{
}

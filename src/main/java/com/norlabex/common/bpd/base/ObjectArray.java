package com.norlabex.common.bpd.base;

/**
 * Definition element <code>ObjectArray</code> of the business process model.
 */
public class ObjectArray extends ArrayField
{
}

package com.norlabex.common.bpd.base;

/**
 * Definition element <code>DateArray</code> of the business process model.
 */
public class DateArray extends ArrayField
{
}

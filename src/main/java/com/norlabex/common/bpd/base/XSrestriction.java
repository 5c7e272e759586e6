package com.norlabex.common.bpd.base;

/**
 * Definition element <code>XSrestriction</code> of the business process model.
 */
public class XSrestriction extends Definition
{
}

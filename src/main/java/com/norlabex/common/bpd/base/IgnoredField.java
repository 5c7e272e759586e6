package com.norlabex.common.bpd.base;

/**
 * Definition element <code>IgnoredField</code> of the business process model.
 */
public class IgnoredField extends Definition
{
}

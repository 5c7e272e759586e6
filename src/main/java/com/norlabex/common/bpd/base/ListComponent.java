package com.norlabex.common.bpd.base;

/**
 * Definition element <code>ListComponent</code> of the business process model.
 */
public class ListComponent extends DataComponent
{
}

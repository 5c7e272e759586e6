package com.norlabex.common.bpd.base;

/**
 * Definition element <code>PopdownCombo</code> of the business process model.
 */
public class PopdownCombo extends DataComponent
{
}

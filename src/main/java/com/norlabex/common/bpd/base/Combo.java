package com.norlabex.common.bpd.base;

/**
 * Definition element <code>Combo</code> of the business process model.
 */
public class Combo extends DataComponent
{
}

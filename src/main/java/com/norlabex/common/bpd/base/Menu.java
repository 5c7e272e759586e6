package com.norlabex.common.bpd.base;

/**
 * Definition element <code>Menu</code> of the business process model.
 */
public class Menu extends DataComponent
{
}

package com.norlabex.common.bpd.base;

/**
 * Definition element <code>LayoutGroup</code> of the business process model.
 */
public class LayoutGroup extends LayoutContainer
{
}

package com.norlabex.common.bpd.base;

/**
 * Definition element <code>ObjectViewLayoutModifier</code> of the business process model.
 */
public class ObjectViewLayoutModifier extends ObjectViewItem
{
}

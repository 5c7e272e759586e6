package com.norlabex.common.bpd.base;

/**
 * Definition element <code>FontTagReference</code> of the business process model.
 */
public class FontTagReference extends ReferenceByScope
{
}

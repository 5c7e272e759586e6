package com.norlabex.common.bpd.base;

/**
 * Definition element <code>PageTemplatesReference</code> of the business process model.
 */
public class PageTemplatesReference extends ReferenceByScope
{
}

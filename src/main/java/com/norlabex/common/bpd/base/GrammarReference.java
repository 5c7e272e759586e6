package com.norlabex.common.bpd.base;

/**
 * Definition element <code>GrammarReference</code> of the business process model.
 */
public class GrammarReference extends ReferenceByScope
{
}

package com.norlabex.common.bpd.base;

/**
 * Definition element <code>FormComponentReference</code> of the business process model.
 */
public class FormComponentReference extends ReferenceByScope
{
}

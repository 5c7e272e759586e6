package com.norlabex.common.bpd.base;

/**
 * Definition element <code>ApplicationServerReference</code> of the business process model.
 */
public class ApplicationServerReference extends ReferenceByScope
{
}

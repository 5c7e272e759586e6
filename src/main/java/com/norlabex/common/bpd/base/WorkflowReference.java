package com.norlabex.common.bpd.base;

/**
 * Definition element <code>WorkflowReference</code> of the business process model.
 */
public class WorkflowReference extends ReferenceByScope
{
}

package com.norlabex.common.bpd.base;

/**
 * Definition element <code>WorkflowActivity</code> of the business process model.
 */
public class WorkflowActivity extends Activity
{
}

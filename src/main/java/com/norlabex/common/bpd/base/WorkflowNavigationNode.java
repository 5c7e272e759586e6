package com.norlabex.common.bpd.base;

/**
 * Definition element <code>WorkflowNavigationNode</code> of the business process model.
 */
public class WorkflowNavigationNode extends NavigationNode
{
	private WorkflowReference workflowDefinition;

	public WorkflowReference getWorkflowDefinition()
	{
		return workflowDefinition;
	}
}

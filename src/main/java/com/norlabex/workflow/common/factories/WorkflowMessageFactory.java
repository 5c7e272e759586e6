/*
 * Creates work items as new WorkflowMessage instances behind the IWorkflowMessage interface; the
 * class has no state and no instances.
 */
package com.norlabex.workflow.common.factories;

import com.norlabex.workflow.common.impl.WorkflowMessage;
import com.norlabex.workflow.common.interfaces.IWorkflowMessage;

/**
 * Builds work items.
 */
public final class WorkflowMessageFactory
{
	private WorkflowMessageFactory()
	{
	}

	public static IWorkflowMessage newMessage()
	{
		return new WorkflowMessage();
	}
}

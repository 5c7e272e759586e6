package com.norlabex.workflow.common.javax.ejb;

/**
 * Thrown when a work item is not in a state that allows the call, for
 * example when it is submitted by a session that has not taken it.
 */
public class InvalidWorkflowStateException extends Exception
{
	private static final long serialVersionUID = 1L;

	public InvalidWorkflowStateException(String message)
	{
		super(message);
	}
}

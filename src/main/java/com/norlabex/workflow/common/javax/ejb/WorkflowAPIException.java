package com.norlabex.workflow.common.javax.ejb;

import java.rmi.RemoteException;

/**
 * Thrown by the workflow client API when the workflow server refuses a
 * call; carries the server's error code.
 */
public class WorkflowAPIException extends RemoteException
{
	private static final long serialVersionUID = 1L;

	private final String errorCode;

	public WorkflowAPIException(String errorCode, String message)
	{
		super(message);
		this.errorCode = errorCode;
	}

	public WorkflowAPIException(String errorCode, String message, Throwable cause)
	{
		super(message, cause);
		this.errorCode = errorCode;
	}

	public String getErrorCode()
	{
		return errorCode;
	}
}

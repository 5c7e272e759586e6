package com.norlabex.common.bpd.base;

/**
 * Definition element <code>StatementError</code> of the business process model.
 */
public class StatementError extends Definition
{
	private String errorMessage;

	public void setErrorMessage(String value)
	{
		this.errorMessage = value;
	}
}

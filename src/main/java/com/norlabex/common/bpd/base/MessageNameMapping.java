/*
 * Holds an operation name with its request and response message names, read through three getters;
 * each is null until assigned.
 */
package com.norlabex.common.bpd.base;

/**
 * Definition element <code>MessageNameMapping</code> of the business process model.
 */
public class MessageNameMapping extends Definition
{
	private String operationName;
	private String requestMessageName;
	private String responseMessageName;

	public String getOperationName()
	{
		return operationName;
	}

	public String getRequestMessageName()
	{
		return requestMessageName;
	}

	public String getResponseMessageName()
	{
		return responseMessageName;
	}
}

package com.norlabex.common.bpd.base;

/**
 * Definition element <code>ExceptionHandler</code> of the business process model.
 */
public class ExceptionHandler extends Definition
{
	private ExceptionDefinitionReference exceptionReference;
	private String procedure;

	public ExceptionDefinitionReference getExceptionReference()
	{
		return exceptionReference;
	}

	public String getProcedure()
	{
		return procedure;
	}
}

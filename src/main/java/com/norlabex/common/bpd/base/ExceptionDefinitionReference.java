package com.norlabex.common.bpd.base;

/**
 * Definition element <code>ExceptionDefinitionReference</code> of the business process model.
 */
public class ExceptionDefinitionReference extends RecordDefinitionReference
{
	private ExceptionDefinition exceptionDefinition;

	public ExceptionDefinition getExceptionDefinition()
	{
		return exceptionDefinition;
	}
}

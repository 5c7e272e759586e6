package com.norlabex.common.bpd.base;

/**
 * Definition element <code>ExceptionDefinitionReference</code> of the business process model.
 */
public class ExceptionDefinitionReference extends RecordDefinitionReference
{
	private ExceptionDefinition exceptionDefinition;

	/**
	 * @return the exception definition the reference names, resolved in its scope when needed
	 */
	public ExceptionDefinition getExceptionDefinition()
	{
		if (exceptionDefinition == null)
		{
			Object found = getTypeDefinition();
			return found instanceof ExceptionDefinition ? (ExceptionDefinition) found : null;
		}
		return exceptionDefinition;
	}
}

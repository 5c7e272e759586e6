package com.norlabex.common.bpd.base;

/**
 * Definition element <code>UseCase</code> of the business process model.
 */
public class UseCase extends TypeDefinition
{
	private ProcessDefinitionReference generatedProcess;

	public ProcessDefinitionReference getGeneratedProcess()
	{
		return generatedProcess;
	}
}

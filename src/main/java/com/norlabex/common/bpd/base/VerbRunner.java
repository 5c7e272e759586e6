package com.norlabex.common.bpd.base;

/**
 * Definition element <code>VerbRunner</code> of the business process model.
 */
public class VerbRunner extends NavigationNode
{
	private EntityInterfaceDefinitionReference entityInterface;

	public EntityInterfaceDefinitionReference getEntityInterface()
	{
		return entityInterface;
	}
}

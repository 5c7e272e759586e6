package com.norlabex.common.bpd.base;

/**
 * Definition element <code>Topic</code> of the business process model.
 */
public class Topic extends TypeDefinition
{
	private EventDefinitionReference[] allowedEvents;
	private boolean globalScope;

	public EventDefinitionReference[] getAllowedEvents()
	{
		return allowedEvents;
	}

	public boolean getGlobalScope()
	{
		return globalScope;
	}
}

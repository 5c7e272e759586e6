package com.norlabex.common.bpd.base;

/**
 * Definition element <code>Topic</code> of the business process model.
 */
public class Topic extends Definition
{
	private EventDefinitionReference[] allowedEvents;
	private boolean globalScope;
	private String logicalUrl;

	public EventDefinitionReference[] getAllowedEvents()
	{
		return allowedEvents;
	}

	public boolean getGlobalScope()
	{
		return globalScope;
	}

	public String getLogicalUrl()
	{
		return logicalUrl;
	}
}

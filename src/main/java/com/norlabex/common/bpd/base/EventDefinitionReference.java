package com.norlabex.common.bpd.base;

/**
 * Definition element <code>EventDefinitionReference</code> of the business process model.
 */
public class EventDefinitionReference extends RecordDefinitionReference
{
	private EventDefinition eventDefinition;
	private String logicalUrl;
	private EventDefinitionReference propagatingEvent;

	public EventDefinition getEventDefinition()
	{
		// the definition the reference was resolved to by the locator, unless one was given
		Object resolved = getObject();
		return eventDefinition != null || !(resolved instanceof EventDefinition) ? eventDefinition : (EventDefinition) resolved;
	}

	public String getLogicalUrl()
	{
		return logicalUrl;
	}

	public EventDefinitionReference getPropagatingEvent()
	{
		return propagatingEvent;
	}

	public void setLogicalUrl(String value)
	{
		this.logicalUrl = value;
	}
}

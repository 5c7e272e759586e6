package com.norlabex.common.bpd.base;

/**
 * Definition element <code>EventPost</code> of the business process model.
 */
public class EventPost extends ExecutableNavigationNode
{
	private EventDefinitionReference eventType;

	public EventDefinitionReference getEventType()
	{
		return eventType;
	}
}

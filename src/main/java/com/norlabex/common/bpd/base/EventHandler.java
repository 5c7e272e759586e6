package com.norlabex.common.bpd.base;

/**
 * Definition element <code>EventHandler</code> of the business process model.
 */
public class EventHandler extends Procedure
{
	private Condition condition;
	private String eventSource;
	private EventDefinitionReference eventType;

	public Condition getCondition()
	{
		return condition;
	}

	public String getEventSource()
	{
		return eventSource;
	}

	public EventDefinitionReference getEventType()
	{
		return eventType;
	}
}

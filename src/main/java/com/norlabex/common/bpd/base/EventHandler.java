/*
 * Ties a handler to an event through three values: the event type reference, the source name and a
 * condition. Each has a plain getter and setter with no checks, so null is stored as given.
 */
package com.norlabex.common.bpd.base;

/**
 * Definition element <code>EventHandler</code> of the business process model.
 */
public class EventHandler extends Definition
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

	public void setCondition(Condition value)
	{
		this.condition = value;
	}

	public void setEventSource(String value)
	{
		this.eventSource = value;
	}

	public void setEventType(EventDefinitionReference value)
	{
		this.eventType = value;
	}
}

package com.norlabex.common.bpd.base;

/**
 * Definition element <code>DataComponent</code> of the business process model.
 */
public class DataComponent extends EventComponent
{
	private long events;
	private ViewDefinitionReference viewDefinition;

	public ViewDefinitionReference getViewDefinition()
	{
		return viewDefinition;
	}

	public void setEvents(long value)
	{
		this.events = value;
	}

	public void setViewDefinition(ViewDefinitionReference value)
	{
		this.viewDefinition = value;
	}
}

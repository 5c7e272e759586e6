package com.norlabex.common.bpd.base;

/**
 * Definition element <code>EventComponent</code> of the business process model.
 */
public class EventComponent extends FormComponent
{
	private long events;

	/**
	 * @return the events the component raises, one bit per event type (type n is bit n - 1)
	 */
	public long getEvents()
	{
		return events;
	}

	public void setEvents(long value)
	{
		this.events = value;
	}
}

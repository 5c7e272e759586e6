package com.norlabex.common.client.grasp;

/**
 * A form component that raises client events; Events holds one bit per event type that the
 * process listens for on it.
 */
public abstract class EventComponentTransportable extends FormItemTransportable
{
	public long Events;

	public long getEvents()
	{
		return Events;
	}

	public void setEvents(long events)
	{
		Events = events;
	}
}

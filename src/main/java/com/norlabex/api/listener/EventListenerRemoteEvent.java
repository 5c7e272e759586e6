package com.norlabex.api.listener;

import java.io.Serializable;

/**
 * A broker event that a broker event listener handles: its name and ID.
 */
public class EventListenerRemoteEvent implements Serializable
{
	private static final long serialVersionUID = 1L;

	public String eventName;
	public int id;

	public EventListenerRemoteEvent(String eventName, int id)
	{
		this.eventName = eventName;
		this.id = id;
	}
}

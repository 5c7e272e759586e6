package com.norlabex.api.listener;

import java.io.Serializable;

/**
 * A field of a broker event that a broker event listener reads: its name and
 * its length in the event's ASCII data.
 */
public class EventListenerRemoteData implements Serializable
{
	private static final long serialVersionUID = 1L;

	public String fieldName;
	public int length;

	public EventListenerRemoteData(String fieldName, int length)
	{
		this.fieldName = fieldName;
		this.length = length;
	}
}

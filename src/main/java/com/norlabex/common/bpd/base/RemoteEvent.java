/*
 * Carries a remote event's definition: a reference to the event, its integer ID and its remote
 * event procedure, all read only through getters.
 */
package com.norlabex.common.bpd.base;

/**
 * Definition element <code>RemoteEvent</code> of the business process model.
 */
public class RemoteEvent extends Definition
{
	private EventDefinitionReference event;
	private int eventID;
	private RemoteEventProcedure eventProcedure;

	public EventDefinitionReference getEvent()
	{
		return event;
	}

	public int getEventID()
	{
		return eventID;
	}

	public RemoteEventProcedure getEventProcedure()
	{
		return eventProcedure;
	}
}

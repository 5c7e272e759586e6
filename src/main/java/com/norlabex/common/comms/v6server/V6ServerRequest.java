/*
 * Wraps a request processor so that it can be posted as an event. The processor is fixed at
 * construction, while the event processor and listener start as null until their setters fill
 * them. The IEvent getters return whatever was last set.
 */
package com.norlabex.common.comms.v6server;

import com.norlabex.common.comms.event.IEvent;
import com.norlabex.common.comms.event.IEventListener;
import com.norlabex.common.comms.event.IEventProcessor;

/**
 * A V6 server request posted to a session controller as an event.
 */
public class V6ServerRequest implements IEvent
{
	private final IV6ServerRequestProcessor requestProcessor;

	/**
	 * Stays null until setEventProcessor is called; the class does no locking of its own around
	 * these two mutable fields.
	 */
	private IEventProcessor eventProcessor;

	private IEventListener eventListener;

	public V6ServerRequest(IV6ServerRequestProcessor requestProcessor)
	{
		this.requestProcessor = requestProcessor;
	}

	public IV6ServerRequestProcessor getV6ServerRequestProcessor()
	{
		return requestProcessor;
	}

	public void setEventProcessor(IEventProcessor eventProcessor)
	{
		this.eventProcessor = eventProcessor;
	}

	public void setEventListener(IEventListener eventListener)
	{
		this.eventListener = eventListener;
	}

	@Override
	public IEventProcessor getEventProcessor()
	{
		return eventProcessor;
	}

	@Override
	public IEventListener getEventListener()
	{
		return eventListener;
	}
}

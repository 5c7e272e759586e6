package com.norlabex.httpClient.events;

import com.norlabex.common.channel.ISendCommandDescriptor;
import com.norlabex.common.comms.event.IEventResponse;
import com.norlabex.common.comms.event.ITransportablesEventResponse;

import java.util.List;

/**
 * This class is a response instance to an Event received by an AJAXEventProcessor.
 */
public class AJAXEventResponse implements IEventResponse, ITransportablesEventResponse
{
	
	/**
	 * Normally a List of command descriptors, but setReturnValue accepts any object.
	 */
	private Object transportableList;

	/**
	 * Constructor that takes as input, a {@link java.util.List List} of {@link ISendCommandDescriptor Command descriptors}.
	 * @param transportables
	 */
	@SuppressWarnings("unchecked")
	public AJAXEventResponse(List transportables)
	{
		transportableList = transportables;
	}
	
	/**
	 * Returns an instance of {@link java.util.List List} that is the value of the response to an Event. 
	 */
	public Object getReturnValue()
	{
		return transportableList;
	}
	
	public void setReturnValue(Object returnValue)
	{
		transportableList = returnValue;
	}
	
	/**
	 * Returns a {@link java.util.List List} of {@link ISendCommandDescriptor Command descriptors}.
	 * @see com.norlabex.common.comms.event.ITransportablesEventResponse#getCommandDescriptors() 
	 */
	@SuppressWarnings("unchecked")
	public List<ISendCommandDescriptor> getCommandDescriptors()
	{
		// Unchecked cast: a non-List set through setReturnValue throws ClassCastException here.
		return (List)transportableList;
	}
}

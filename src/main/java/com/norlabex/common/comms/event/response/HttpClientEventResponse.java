/*
 * Wraps the descriptor list returned for an HTTP client's event so it can be read through either
 * response interface.
 */
package com.norlabex.common.comms.event.response;

import com.norlabex.common.channel.ISendCommandDescriptor;
import com.norlabex.common.comms.client.IHttpClientEventResponse;
import com.norlabex.common.comms.event.ITransportablesEventResponse;

import java.util.List;

/**
 * The command descriptors returned to an HTTP client for its event.
 */
public class HttpClientEventResponse implements IHttpClientEventResponse, ITransportablesEventResponse
{
	private final List returnedDescriptors;

	/**
	 * The list is stored as given, not copied. All three getters return this same object, so a
	 * change made through one is seen through the others.
	 */
	public HttpClientEventResponse(List returnedDescriptors)
	{
		this.returnedDescriptors = returnedDescriptors;
	}

	@Override
	public List getReturnedDescriptors()
	{
		return returnedDescriptors;
	}

	@Override
	public List<ISendCommandDescriptor> getCommandDescriptors()
	{
		return returnedDescriptors;
	}

	@Override
	public Object getReturnValue()
	{
		return returnedDescriptors;
	}
}

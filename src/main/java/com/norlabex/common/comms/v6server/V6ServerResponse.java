package com.norlabex.common.comms.v6server;

import com.norlabex.common.channel.ISendCommandDescriptor;
import com.norlabex.common.comms.event.IEventResponse;
import com.norlabex.common.comms.event.ITransportablesEventResponse;

import java.io.Serializable;
import java.util.List;

/**
 * The outcome of a V6 server request: an error message when it could not be run, and the command
 * descriptors the session produced.
 */
public class V6ServerResponse implements IEventResponse, ITransportablesEventResponse, Serializable
{
	private static final long serialVersionUID = 1L;

	private final String errorMessage;

	private List<ISendCommandDescriptor> transportables;

	public V6ServerResponse()
	{
		this(null);
	}

	public V6ServerResponse(String errorMessage)
	{
		this.errorMessage = errorMessage;
	}

	public boolean isError()
	{
		return errorMessage != null;
	}

	public String getErrorMessage()
	{
		return errorMessage;
	}

	public void setTransportables(List<ISendCommandDescriptor> transportables)
	{
		this.transportables = transportables;
	}

	@Override
	public List<ISendCommandDescriptor> getCommandDescriptors()
	{
		return transportables;
	}

	@Override
	public Object getReturnValue()
	{
		return transportables;
	}
}

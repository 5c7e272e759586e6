/*
 * Wraps the descriptor list returned for a socket client's input so that it can be read as an
 * event response.
 */
package com.norlabex.common.comms.event.response;

import com.norlabex.common.channel.ISendCommandDescriptor;
import com.norlabex.common.comms.event.IEventResponse;
import com.norlabex.common.comms.event.ITransportablesEventResponse;

import java.util.List;

/**
 * The command descriptors returned to a socket client for its input.
 */
public class OnInputEventResponse implements IEventResponse, ITransportablesEventResponse
{
	private final List commandDescriptors;

	public OnInputEventResponse(List commandDescriptors)
	{
		// The list is stored as given, not copied. getCommandDescriptors and getReturnValue hand
		// back this same object.
		this.commandDescriptors = commandDescriptors;
	}

	@Override
	public List<ISendCommandDescriptor> getCommandDescriptors()
	{
		return commandDescriptors;
	}

	@Override
	public Object getReturnValue()
	{
		return commandDescriptors;
	}
}

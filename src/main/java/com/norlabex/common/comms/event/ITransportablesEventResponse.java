package com.norlabex.common.comms.event;

import com.norlabex.common.channel.ISendCommandDescriptor;

import java.util.List;

/**
 * A response that carries the command descriptors the kernel returned.
 */
public interface ITransportablesEventResponse
{
	List<ISendCommandDescriptor> getCommandDescriptors();
}

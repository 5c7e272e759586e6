package com.norlabex.common.comms.v6server;

import com.norlabex.common.channel.ISendCommandDescriptor;

import java.util.List;

/**
 * Hands V6 server requests to a session's process engine.
 */
public interface IV6ServerController
{
	V6ServerResponse onV6ServerRequest(V6ServerRequest v6serverRequest) throws V6ServerControllerException;

	List<ISendCommandDescriptor> getCommandDescriptors() throws V6ServerControllerException;
}

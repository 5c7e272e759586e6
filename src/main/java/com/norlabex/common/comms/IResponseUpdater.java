package com.norlabex.common.comms;

/**
 * Sends the command descriptors pushed for a client in the response to its waiting request.
 */
public interface IResponseUpdater
{
	void sendResponse(ISendCommandDescriptorsList commandDescriptors, ISendCommandDescriptorsList redepositedCommandDescriptors);
}

package com.norlabex.common.comms;

import com.norlabex.common.comms.event.IEvent;

import java.util.List;

/**
 * The push side of a session controller: client events taken from it and command descriptors
 * deposited for the client.
 */
public interface IServerPushInterface
{
	IEvent getNextClientEvent(long timeout);

	void handleClientEvent(IEvent event);

	void depositPushDescriptors(List pushedDescriptors);

	void releasePushThread();
}

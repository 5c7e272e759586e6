/*
 * Extends IServerPushInterface, redeclaring its four methods and adding redeposit, withdraw and
 * release calls; withdrawal and processing hand the queued descriptors to an IResponseUpdater,
 * which receives both deposited and redeposited lists.
 */
package com.norlabex.common.comms;

import com.norlabex.common.comms.event.IEvent;

import java.util.List;

/**
 * Holds the command descriptors waiting to be pushed to a client.
 */
public interface IServerPushController extends IServerPushInterface
{
	void depositPushDescriptors(List pushedDescriptors);

	void redepositPushDescriptors(List depositedDescriptors);

	void clearRedepositedPushDescriptors();

	void withdrawPushDescriptors(IResponseUpdater iru);

	boolean released();

	void releasePushThread();

	IEvent getNextClientEvent(long timeout);

	void processCommandDescriptors(IResponseUpdater iru);

	void handleClientEvent(IEvent event);
}

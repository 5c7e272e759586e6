package com.norlabex.common.comms;

import com.norlabex.common.comms.broker.BrokerEvent;

/**
 * Hands broker events to the process engine.
 */
public interface IBrokerController
{
	public void onBrokerEvent(BrokerEvent brokerEvent) throws BrokerControllerException;
}

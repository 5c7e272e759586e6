package com.norlabex.common.broker.listener;

import com.norlabex.api.listener.EventListenerRemoteData;
import com.norlabex.api.listener.EventListenerRemoteEvent;
import com.norlabex.common.comms.IUniversalController;
import com.norlabex.common.comms.broker.BrokerEvent;

import java.util.List;

/**
 * Handles the broker events sent by the service object named by its event
 * type, instead of the kernel session. The broker link builds it by class
 * name when a session registers it.
 */
public interface IBrokerEventListener
{
	public void initialise(IUniversalController controller,
	                       List<EventListenerRemoteData> remoteData,
	                       List<EventListenerRemoteEvent> remoteEvents);

	/**
	 * @return the name of the service object whose events this listener handles
	 */
	public String getEventType();

	public void handleBrokerEvent(BrokerEvent event);
}

/*
 * Implements both event callbacks by printing a fixed line to standard output, one for success and
 * one for failure, and ignores the event, response and exception.
 */
package com.norlabex.httpClient.events;

import com.norlabex.common.comms.event.EventProcessorException;
import com.norlabex.common.comms.event.IEvent;
import com.norlabex.common.comms.event.IEventListener;
import com.norlabex.common.comms.event.IEventResponse;

public class PassiveClientEventListener implements IEventListener {	
	
	@Override
	public void eventProcessed(IEvent event, IEventResponse response) {
		System.out.println("web: successful eventProcessed called for passive listener");
		return;
	}
	
	@Override
	public void eventProcessed(IEvent event, EventProcessorException epe) {
		System.out.println("web: unsuccessful eventProcessed called for passive listener");	
		return;
	}

}

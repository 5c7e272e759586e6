/*
 * Adapts an AJAX event processor and listener to the event and muxable-event interfaces. The
 * transport code and transports are read from the processor on each call.
 */
package com.norlabex.httpClient.events;

import com.norlabex.common.client.grasp.Transportable;
import com.norlabex.common.comms.SendCommandDescriptor;
import com.norlabex.common.comms.event.IEvent;
import com.norlabex.common.comms.event.IEventListener;
import com.norlabex.common.comms.event.IEventProcessor;
import com.norlabex.common.j2ee.comms.mux.IMuxableEvent;

public class AJAXEvent implements IEvent, IMuxableEvent {
	private AJAXEventProcessor processor;
	private IEventListener listener;

	public AJAXEvent(AJAXEventProcessor processor, IEventListener listener) {
		this.processor = processor;
		this.listener = listener;
	}

	@Override
	public IEventListener getEventListener() {
		return listener;
	}

	@Override
	public IEventProcessor getEventProcessor() {
		return processor;
	}

	public int getTransportCode() {
		return processor.getTransportCode();
	}

	public Transportable[] getTransports() {
		return processor.getTransports();
	}

	@Override
	public SendCommandDescriptor[] getSendCommandDescriptors() {
		// Wraps all transports in one descriptor under the single transport code, so the array
		// always has exactly one element.
		return new SendCommandDescriptor[] { new SendCommandDescriptor(getTransportCode(), getTransports()) };
	}
}

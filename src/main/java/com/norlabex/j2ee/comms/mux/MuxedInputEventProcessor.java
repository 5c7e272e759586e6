/*
 * Supplies a client controller and a fixed array of send-command descriptors, both given at
 * construction, to the TransportableEventProcessor base through its overridden hooks. Every event
 * gets the same descriptors, and whatever descriptor list comes back is wrapped unchanged in a
 * SessionStateEventResponse.
 */
package com.norlabex.j2ee.comms.mux;

import com.norlabex.common.comms.IClientController;
import com.norlabex.common.comms.SendCommandDescriptor;
import com.norlabex.common.comms.event.EventProcessorException;
import com.norlabex.common.comms.event.IEvent;
import com.norlabex.common.comms.event.IEventResponse;
import com.norlabex.j2ee.comms.TransportableEventProcessor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MuxedInputEventProcessor extends TransportableEventProcessor {
	private final IClientController clientController;
	private SendCommandDescriptor[] descriptors;


	public MuxedInputEventProcessor(IClientController clientController, SendCommandDescriptor[] descriptors) {
		this.clientController = clientController;
		this.descriptors = descriptors;
	}


	@Override
	public IEventResponse createResponse(List returnedDescriptors) {
		return new SessionStateEventResponse(returnedDescriptors);
	}

	@Override
	protected IClientController getClientController() {
		return clientController;
	}

	@Override
	protected List getDescriptorList(IEvent event) throws EventProcessorException {
		// A new ArrayList is built on each call, so a caller that adds to or removes from the list
		// leaves the descriptors array untouched; the event argument is not used.
		List descriptorList = new ArrayList();
		descriptorList.addAll(Arrays.asList(descriptors));
		return descriptorList;
	}
}

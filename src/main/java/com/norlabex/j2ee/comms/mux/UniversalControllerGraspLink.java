/*
 * Sends input to a universal controller on behalf of one mux channel. Each sendInputGrasp call
 * wraps the descriptors in a MuxedInputEvent whose processor holds the controller's client
 * controller and whose listener is bound to the mux, the channel ID and the event ID. That event
 * then goes to the controller's handleClientEvent. Stopping and stopping listening need no work in
 * this link.
 */
package com.norlabex.j2ee.comms.mux;

import com.norlabex.common.comms.IClientController;
import com.norlabex.common.comms.IUniversalController;
import com.norlabex.common.comms.SendCommandDescriptor;
import com.norlabex.common.comms.event.IEvent;
import com.norlabex.common.comms.event.IEventListener;
import com.norlabex.common.j2ee.comms.mux.IMux;
import com.norlabex.win.mux.MuxedInputEventListener;

public class UniversalControllerGraspLink implements IGraspLink {
	private IUniversalController uc;
	private IMux mux;
	private int channelID;
	
	protected UniversalControllerGraspLink(IUniversalController uc, IMux mux, int channelID) {
		this.uc = uc;
		this.mux = mux;
		this.channelID = channelID;
	}
	@Override
	public void sendInputGrasp(SendCommandDescriptor[] descriptors, String eventID) {
		IClientController clientController = uc.getClientController();
		IEvent clientEvent = createClientEvent(channelID, clientController, descriptors, eventID);
		
		uc.handleClientEvent(clientEvent);
	}

	private IEvent createClientEvent(int channelID, IClientController clientController, SendCommandDescriptor[] descriptors, String eventID) {
		// A fresh event, processor and listener are built on every call, so each event carries its
		// own descriptors and event ID; BasicInputEvent supplies the setters used below.
		BasicInputEvent event = new MuxedInputEvent();
		MuxedInputEventProcessor eventProcessor = new MuxedInputEventProcessor(clientController, descriptors);
		IEventListener eventListener = new MuxedInputEventListener(mux, channelID, eventID);
	
		event.setEventProcessor(eventProcessor);
		event.setEventListener(eventListener);
		return event;
	}

	@Override
	public void stop() {
		// nothing to do
	}

	@Override
	public void stopListening() {
		// nothing to do
	}
}

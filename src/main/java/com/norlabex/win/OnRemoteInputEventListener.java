/*
 * Relays the outcome of processed client events to one remote session. When processing succeeds,
 * responses that carry transportables have their command descriptors published through the remote
 * interface under the session ID given at construction; any other response type is silently
 * ignored. Publishing errors and processor failures are only logged, so no exception reaches the
 * caller.
 */
package com.norlabex.win;

import com.norlabex.common.comms.event.EventProcessorException;
import com.norlabex.common.comms.event.IEvent;
import com.norlabex.common.comms.event.IEventListener;
import com.norlabex.common.comms.event.IEventResponse;
import com.norlabex.common.comms.event.ITransportablesEventResponse;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.j2ee.comms.IRemoteGraspInterface;
import com.norlabex.j2ee.comms.InvalidGraspException;

import java.util.List;

public class OnRemoteInputEventListener implements IEventListener {

	private IRemoteGraspInterface rgInterface;
	private String sessionID;

	
	public OnRemoteInputEventListener(IRemoteGraspInterface rgInterface, String sessionID) {
		super();
		this.rgInterface = rgInterface;
		this.sessionID = sessionID;
	}
	
	@Override
	public void eventProcessed(IEvent eventThatHasBeenProcessed,
			IEventResponse response) {
		// Only transportable-carrying responses have anything to send; a null response also fails
		// this test and is dropped.
		if (response instanceof ITransportablesEventResponse) {
			ITransportablesEventResponse eventResponse = (ITransportablesEventResponse) response;
			List transportables = eventResponse.getCommandDescriptors();
			publishCommandDescriptors(transportables);
		}
	}
	
	
	protected void publishCommandDescriptors(List transportables) {
		try {
			rgInterface.publish(transportables, sessionID);
		} catch (InvalidGraspException e) {
			ShipsLog.out.asError("An error occured while processing client event");  
			ShipsLog.out.asError(e);
		}
	}
	

	public void eventProcessed(IEvent eventThatBeingProcessed,
			EventProcessorException epe) {
		ShipsLog.out.asError("An error occured while processing client event");  
		ShipsLog.out.asError(epe);
	}

}

/*
 * Turns a V6ServerRequest event into a V6ServerResponse by asking the controller, then attaches
 * the controller's command descriptors to that response. Controller failures are rewrapped as
 * EventProcessorException, so callers only see the processor's own exception type.
 */
package com.norlabex.win.v6;

import com.norlabex.common.comms.event.EventProcessorException;
import com.norlabex.common.comms.event.IEvent;
import com.norlabex.common.comms.event.IEventProcessor;
import com.norlabex.common.comms.event.IEventResponse;
import com.norlabex.common.comms.v6server.IV6ServerController;
import com.norlabex.common.comms.v6server.V6ServerControllerException;
import com.norlabex.common.comms.v6server.V6ServerRequest;
import com.norlabex.common.comms.v6server.V6ServerResponse;

public class V6ServerEventProcessor implements IEventProcessor{

	private IV6ServerController controller;
	
	public V6ServerEventProcessor(IV6ServerController controller){
		this.controller = controller;
	}
	
	public IEventResponse processEvent(IEvent event) throws EventProcessorException {
		
		try{
			V6ServerResponse response = null;
			// For any other event type, response stays null and null is returned.
			if (event instanceof V6ServerRequest){
				V6ServerRequest request = (V6ServerRequest)event;
				response = controller.onV6ServerRequest(request);
				response.setTransportables(controller.getCommandDescriptors());
			}
			return response;
		}catch(V6ServerControllerException cce){
			throw new EventProcessorException(cce);
		}		
	}

}

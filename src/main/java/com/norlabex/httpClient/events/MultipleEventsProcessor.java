package com.norlabex.httpClient.events;

import com.norlabex.common.comms.ClientControllerException;
import com.norlabex.common.comms.IClientController;
import com.norlabex.common.comms.client.IHttpRequestProcessor;
import com.norlabex.common.comms.event.EventProcessorException;
import com.norlabex.common.comms.event.IEvent;
import com.norlabex.common.comms.event.IEventResponse;
import com.norlabex.common.comms.event.response.HttpClientEventResponse;
import com.norlabex.j2ee.comms.event.IKernelEventProcessor;

import java.util.List;

public class MultipleEventsProcessor implements IKernelEventProcessor {
	
	/**
	 * The list is stored as given at construction, so later changes to the caller's list are seen
	 * here.
	 */
	private List sendCommandDescriptors = null;
	private IHttpRequestProcessor requestProcessor = null;

	/**
	 * creates a processor that sends the given command descriptors to the
	 * client controller of the given request processor
	 */
	public MultipleEventsProcessor(IHttpRequestProcessor requestProcessor, List commandDescriptors) {
		this.requestProcessor = requestProcessor;
		this.sendCommandDescriptors = commandDescriptors;
	}

   /**
    * processEvent - processes the submitted event by sending input off to the controller servicing the agent.
    *
    * @param iEvent IEvent - the event to be processed
    *
    * @return IEventResponse - the event's encapsulated response
    *
    * @throws EventProcessorException - if cannot process the event
    */
	@Override
	public IEventResponse processEvent(IEvent iEvent) throws EventProcessorException {
		try {
			
			// -- Send the command to the client controller --
			IClientController clientController = requestProcessor.getClientController();
			// The same descriptor list is sent on every call, and iEvent is not read.
			List commandDescriptors = clientController.onInput(sendCommandDescriptors);
			
			return createResponse(commandDescriptors);

	   }catch(ClientControllerException cce) {

	      // The trace goes to both streams. The new exception carries only a message, not the
	      // cause.
	      cce.printStackTrace(System.err);
	      cce.printStackTrace(System.out);
	      throw new EventProcessorException("Exception occured while processing the event!");
	   }
	}
	
   /**
    * getSendCommandDescriptors - returns the SendCommandDescriptor objects given at construction.
    *
	* @return List - of SendCommandDescriptor objects
    */
	public List getSendCommandDescriptors() {
		return sendCommandDescriptors;
	}

	@Override
	public IEventResponse createResponse(List returnedDescriptors) {
		return new HttpClientEventResponse(returnedDescriptors);
	}
}

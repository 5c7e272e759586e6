package com.norlabex.win;

import com.norlabex.common.client.grasp.Transportable;
import com.norlabex.common.comms.IClientController;
import com.norlabex.common.comms.SendCommandDescriptor;
import com.norlabex.common.comms.event.EventProcessorException;
import com.norlabex.common.comms.event.IEvent;
import com.norlabex.common.comms.event.IEventResponse;
import com.norlabex.common.comms.event.response.OnInputEventResponse;
import com.norlabex.j2ee.comms.TransportableEventProcessor;

import java.util.ArrayList;
import java.util.List;

/**
 * Used in conjunction with the OnInputEvent to process INPUT events. This event processor
 * processes the commands passed up from the client and returns a response.
 */
public class OnInputEventProcessor extends TransportableEventProcessor
{
	/**
	 * The client controller object to diapatch calls to.
	 */
	private IClientController clientController;
	
	/**
	 * Creates an instance of the OnInputEventProcessor class using the client controller passed in.
	 * @param clientController The client controller to dispatch calls to.
	 */
	public OnInputEventProcessor (IClientController clientController)
	{
		this.clientController = clientController;
	}

	/**
	 * Processes the event passed in by delegating to the base class.
	 * @param event The event to be processed
	 * @return the response for the event.
	 * @throws EventProcessorException If an error occurs when processing the event.
	 */	
	public IEventResponse processEvent(IEvent event) throws EventProcessorException
	{
		IEventResponse eventResponse = null;
		eventResponse = super.processEvent(event);
		return eventResponse;
	}

	/**
	 * Used by base class to return the controller to use.
	 * @return the controller to use.
	 */
	protected IClientController getClientController()
	{
		return clientController;
	}

	/**
	 * Used by base class for processing and creates an response.
	 * @param commandDescriptors The list of commandDescriptors to return in the response.
	 * @return The response
	 */
	public IEventResponse createResponse(List commandDescriptors)
	{
		return new OnInputEventResponse(commandDescriptors);		
	}

	/**
	 * Used to get the list of SendCommandDescriptor objects for the event. In this case OnInputEvent.
	 * @param event The inputEvent to create the SendCommandDescriptor for.
	 * @return A list holding the single SendCommandDescriptor for the OnInputEvent.
	 */				 
	protected List getDescriptorList(IEvent event)
	{
			OnInputEvent clientEvent = (OnInputEvent)event;
			int transportCode = clientEvent.getTransportCode();
			Transportable[] transports = clientEvent.getTransports();
			SendCommandDescriptor descriptor = new SendCommandDescriptor(transportCode,transports);
			List descriptorList = new ArrayList();
			descriptorList.add(descriptor);
			return descriptorList;		
	}
}

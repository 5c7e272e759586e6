package com.norlabex.win;

import com.norlabex.common.comms.ClientControllerException;
import com.norlabex.common.comms.IClientController;
import com.norlabex.common.comms.event.EventProcessorException;
import com.norlabex.common.comms.event.IEvent;
import com.norlabex.common.comms.event.IEventProcessor;
import com.norlabex.common.comms.event.IEventResponse;

/**
 * Used in conjunction with the OnErrorEvent to process errors occurring during client/server transmission.
 */
public class OnErrorEventProcessor implements IEventProcessor
{
	/**
	 * The client controller we are operating on.
	 */
	private IClientController clientController;
	
	/**
	 * Create an instance of the OnErrorEventProcessor.
	 * @param clientController The controller for this event
	 */
	public OnErrorEventProcessor(IClientController clientController)
	{
		this.clientController = clientController;
	}
	
	/**
	 * Process the error on the OnErrorEvent event.
	 */
	public IEventResponse processEvent(IEvent event) throws EventProcessorException
	{
		try
		{
			if (event instanceof OnErrorEvent)
			{
				OnErrorEvent clientEvent = (OnErrorEvent)event;
				Exception e = clientEvent.getError();
				clientController.onError(e);
			}
			return null;
		}
		catch (ClientControllerException cce)
		{
			throw new EventProcessorException(cce);
		}
	}
}

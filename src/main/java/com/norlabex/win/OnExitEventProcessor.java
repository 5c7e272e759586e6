package com.norlabex.win;

import com.norlabex.common.comms.ClientControllerException;
import com.norlabex.common.comms.IClientController;
import com.norlabex.common.comms.event.EventProcessorException;
import com.norlabex.common.comms.event.IEvent;
import com.norlabex.common.comms.event.IEventProcessor;
import com.norlabex.common.comms.event.IEventResponse;

/**
 * Used in conjunction with the OnExitEvent to process events that call onExit on the client controller.
 */
public class OnExitEventProcessor implements IEventProcessor
{
	/**
	 * The client controller for this call.
	 */
	private IClientController controller;
	
	/**
	 * Creates an instance of the OnExitEventProcessor class.
	 */

	public OnExitEventProcessor(IClientController controller)
	{
		this.controller = controller;
	}
	
	/**
	 * Processes the event passed in. Carries out the onExit processing on the controller.
	 */
	public IEventResponse processEvent(IEvent event) throws EventProcessorException
	{
		try
		{
			controller.onExit();
			return null;
		}
		catch (ClientControllerException e)
		{
			throw new EventProcessorException(e);
		}
	}
}

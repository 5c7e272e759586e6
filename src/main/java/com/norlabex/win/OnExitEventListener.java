package com.norlabex.win;

import com.norlabex.common.comms.event.EventProcessorException;
import com.norlabex.common.comms.event.IEvent;
import com.norlabex.common.comms.event.IEventListener;
import com.norlabex.common.comms.event.IEventResponse;

/**
 * The listener for the OnExitEvent.
 */
public class OnExitEventListener implements IEventListener
{
	/**
	 * Reference to the client link.
	 */
	private ClientLink clientLink;
	
	/**
	 * Constructs an instance of the OnExitEventListener using the client link passed in.
	 * @param clientLink The client link for the listener.
	 */
	public OnExitEventListener(ClientLink clientLink)
	{
		this.clientLink = clientLink;
	}
	
	/**
	 * Called when the event is processed. Cleans up the client link on exit.
	 */
	public void eventProcessed(IEvent event, IEventResponse response)
	{
		clientLink.cleanUpOnExit();
	}

	/**
	 * Errors are ignored.
	 */
	public void eventProcessed(IEvent event, EventProcessorException epe)
	{
	}
}

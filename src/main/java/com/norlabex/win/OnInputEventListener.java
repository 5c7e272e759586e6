package com.norlabex.win;

import com.norlabex.common.comms.event.EventProcessorException;
import com.norlabex.common.comms.event.IEvent;
import com.norlabex.common.comms.event.IEventListener;
import com.norlabex.common.comms.event.IEventResponse;
import com.norlabex.common.comms.event.ITransportablesEventResponse;
import com.norlabex.common.util.logging.ShipsLog;

import java.io.IOException;
import java.util.List;

/**
 * Listener for processed input events. When an event has been processed the
 * command descriptors of the response are sent to the client through the
 * client link.
 */
public class OnInputEventListener implements IEventListener
{
	/**
	 * The ClientLink for the event
	 */
	protected ClientLink clientLink;

	/**
	 * Creates an instance of OnInputEventListener for the passed in ClientLink.
	 * @param clientLink the client link instance for the event.
	 */
	public OnInputEventListener(ClientLink clientLink)
	{
		this.clientLink = clientLink;
	}

	/**
	 * Called if an exception occurs when processing the passed in event.
	 * @param event The Event that was processed
	 * @param epe The exception that was thrown
	 */
	public void eventProcessed(IEvent event, EventProcessorException epe)
	{
		ShipsLog.out.asError("An error occured while processing client event");
		if (clientLink != null && clientLink.isActive())
		{
			ShipsLog.out.asError(epe);
		}
		else
		{
			ShipsLog.out.asDebug("Client is no longer active");
		}
	}

	/**
	 * This method is called when events have been processed and this listener has been called back. The response is then passed to this
	 * listener.
	 * @param event The event that was processed.
	 * @param response The response from the commands written to the client equal to the number of commands on the event.
	 */
	public void eventProcessed(IEvent event, IEventResponse response)
	{
		if (response instanceof ITransportablesEventResponse)
		{
			ITransportablesEventResponse eventResponse = (ITransportablesEventResponse)response;
			List transportables = eventResponse.getCommandDescriptors();
			try
			{
				clientLink.processSendCommands(transportables);
			}
			catch (IOException ioe)
			{
				ShipsLog.out.asDebug("Client is exiting " + ioe.getMessage());
				clientLink.deActivate();
			}
		}
		clientLink.onLastCommand();
	}
}

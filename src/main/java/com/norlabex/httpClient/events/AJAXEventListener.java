/*
 * Receives the result of an AJAX event and sends it back through the server push controller.
 * eventProcessed stores the response descriptors, clears the disabling flag, hands this listener
 * to the push controller as the response updater, and then releases the request processor.
 * sendResponse merges the stored descriptors into the async list before processing both lists for
 * the client.
 */
package com.norlabex.httpClient.events;

import com.norlabex.common.bpd.base.Platform;
import com.norlabex.common.channel.ISessionState;
import com.norlabex.common.channel.platform.IAgent;
import com.norlabex.common.comms.IResponseUpdater;
import com.norlabex.common.comms.ISendCommandDescriptorsList;
import com.norlabex.common.comms.IUniversalController;
import com.norlabex.common.comms.event.EventProcessorException;
import com.norlabex.common.comms.event.IEvent;
import com.norlabex.common.comms.event.IEventListener;
import com.norlabex.common.comms.event.IEventResponse;
import com.norlabex.common.util.logging.ShipsLog;

import java.io.IOException;
import java.util.List;

public class AJAXEventListener extends AJAXProcessor implements IEventListener, IResponseUpdater
{
	private final IAJAXRequestProcessor requestProcessor;
	/**
	 * Set by eventProcessed or the package setter and read by sendResponse, so it must be set
	 * before the push controller calls back.
	 */
	private List responseCommandDescriptors;

	public AJAXEventListener(IAJAXRequestProcessor requestProcessor)
	{
		super(requestProcessor.getSession());
		this.requestProcessor = requestProcessor;
	}

	@Override
	public void eventProcessed(IEvent event, IEventResponse eventResponse)
	{
		responseCommandDescriptors = (List) eventResponse.getReturnValue();
		AJAXDisablingEventUtil.setSessionStateProcessingDisablingEvent(false, event, session);
		IUniversalController universalController = (IUniversalController) session.getAttribute("controller");
		// Passes this listener as the response updater, so the push controller can call
		// sendResponse with its async and redeposited lists.
		universalController.getServerPushController().processCommandDescriptors(this);
		requestProcessor.canContinue();
	}

	@SuppressWarnings( { "unchecked" })
	@Override
	public void sendResponse(ISendCommandDescriptorsList asyncCommandDescriptors,
		ISendCommandDescriptorsList redepositedCommandDescriptors)
	{
		long startTime = System.currentTimeMillis();

		ISessionState sessionState = (ISessionState) session.getAttribute("SessionState");
		try
		{
			asyncCommandDescriptors.addAll(responseCommandDescriptors);
			// A pending refresh flag is consumed here and turned into an IOException. The
			// descriptors, which now include the response ones, then go back to the push
			// controller instead of to the client.
			Boolean pageRefresh = (Boolean) session.getAttribute("serverPushRefresh");
			if (pageRefresh != null && pageRefresh.booleanValue())
			{
				session.setAttribute("serverPushRefresh", Boolean.FALSE);
				throw new IOException("Page refresh detected");
			}
			IAgent agent = (IAgent) session.getAttribute("agent");
			Platform platform = agent.getPlatform();
			// A new page token is made only when there is something to send; when both lists are
			// empty the existing token stays.
			if (asyncCommandDescriptors.size() != 0 || redepositedCommandDescriptors.size() != 0)
			{
				sessionState.generateNewPageToken();
			}
			processCommandDescriptors(asyncCommandDescriptors, redepositedCommandDescriptors, requestProcessor, platform);
			sessionState.setSendingToClientFailed(false);
		}
		catch (IOException e)
		{
			IUniversalController universalController = (IUniversalController) session.getAttribute("controller");
			// On failure, the async list, which by now holds the response descriptors too, is
			// handed back to the push controller, and the session state is marked as having failed
			// to send.
			universalController.getServerPushController().redepositPushDescriptors(asyncCommandDescriptors);
			sessionState.setSendingToClientFailed(true);
			ShipsLog.out.asDebug("It is very likely that a page refresh was requested before an AJAX event got the chance to be handled.\n" +
					"This is only a problem worth investigating if a different reason was the cause of this exception.\n" +
					"The data model remains correct in any case");
			ShipsLog.out.asDebug(e);
		}

		long endTime = System.currentTimeMillis();
		ShipsLog.out.asDebug("Time taken to send AJAX response " + (endTime - startTime) + "ms.");
	}

	@Override
	public void eventProcessed(IEvent event, EventProcessorException epe)
	{
		ShipsLog.out.asError(epe);
		// The error is only logged; the request processor is still released, just as in the
		// success path.
		requestProcessor.canContinue();
	}

	void setResponseCommandDescriptors(List commandDescriptors)
	{
		responseCommandDescriptors = commandDescriptors;
	}
}

package com.norlabex.httpClient.events;

import com.norlabex.common.channel.ISessionState;
import com.norlabex.common.client.grasp.CLIENT_EVENT_Transportable;
import com.norlabex.common.client.grasp.Transportable;
import com.norlabex.common.client.json.JSONArray;
import com.norlabex.common.comms.IClientController;
import com.norlabex.common.comms.IUniversalController;
import com.norlabex.common.comms.SendCommandDescriptor;
import com.norlabex.common.comms.event.EventProcessorException;
import com.norlabex.common.comms.event.IEvent;
import com.norlabex.common.comms.event.IEventResponse;
import com.norlabex.j2ee.comms.TransportableEventProcessor;

import java.util.ArrayList;
import java.util.List;

/**
 * This class models an Event processor to process AJAX Events. <br>
 * 
 * @see com.norlabex.j2ee.comms.TransportableEventProcessor
 */
public class AJAXEventProcessor extends TransportableEventProcessor
{

	private final IAJAXRequestProcessor requestProcessor;

	private final JSONArray jsonArray;

	private List descriptorList;

	/**
	 * Constructor that takes as input, the {@link IAJAXRequestProcessor
	 * request processor} and the {@link JSONArray jsonArray} sent by the
	 * client.
	 * 
	 * @param requestProcessor
	 * @param jsonArray
	 */
	public AJAXEventProcessor(IAJAXRequestProcessor requestProcessor, JSONArray jsonArray)
	{
		this.requestProcessor = requestProcessor;
		this.jsonArray = jsonArray;
	}

	public IEventResponse createResponse(List commandDescriptors)
	{
		return new AJAXEventResponse(commandDescriptors);
	}

	protected IClientController getClientController()
	{
		IUniversalController universalController = requestProcessor.getUniversalController();
		return universalController.getClientController();
	}

	@SuppressWarnings("unchecked")
	protected List getDescriptorList(IEvent event) throws EventProcessorException
	{
		// Built once per processor; later calls return the cached list whatever event is passed.
		if (descriptorList != null)
		{
			return descriptorList;
		}

		if (jsonArray == null)
		{
			throw new EventProcessorException("Null jsonArray received from AJAXRequestProcessor. " +
				"No event sent to the Kernel");
		}

		List sentDescriptors = new ArrayList();
		int code = jsonArray.getCode();
		Transportable[] filteredTransportables = filterTransportables(jsonArray.getCode(), jsonArray.getTransportables());
		// When every transportable is filtered out, the list is empty and no descriptor is sent.
		if (filteredTransportables.length > 0)
		{
			SendCommandDescriptor sentDescriptor = new SendCommandDescriptor(code, filteredTransportables);
			sentDescriptors.add(sentDescriptor);
		}

		descriptorList = sentDescriptors;
		return sentDescriptors;
	}

	private Transportable[] filterTransportables(int code, Transportable[] transportables)
	{
		// only client event transports (code 128) are filtered
		if (code != 128)
		{
			return transportables;
		}

		// For code 128 the array's runtime type must be CLIENT_EVENT_Transportable[], or this cast
		// throws ClassCastException.
		CLIENT_EVENT_Transportable[] clientEventTransportables = (CLIENT_EVENT_Transportable[]) transportables;
		Object sessionStateObj = requestProcessor.getSession().getAttribute("SessionState");
		if (sessionStateObj == null)
		{
			// Without a SessionState the transportables pass through unfiltered.
			return transportables;
		}

		ISessionState sessionState = (ISessionState) sessionStateObj;
		return AJAXTransportableFilter.getInstance().filter(clientEventTransportables, sessionState);
	}

	/**
	 * Returns the code of the JSONArray associated with this Processor.
	 * 
	 * @return the code of the JSONArray associated with this Processor.
	 */
	public int getTransportCode()
	{
		return jsonArray.getCode();
	}

	@SuppressWarnings("unchecked")
	public IEventResponse processEvent(IEvent event) throws EventProcessorException
	{

		// The filtered descriptors are stored in the session state before the base class processes
		// the event.
		if (event != null)
		{
			ISessionState sessionState = (ISessionState) requestProcessor.getSession().getAttribute("SessionState");
			sessionState.setCommandDescriptors(getDescriptorList(event), requestProcessor.getSession());
		}

		return super.processEvent(event);
	}

	/**
	 * Returns the array of {@link com.norlabex.common.client.grasp.Transportable
	 * transports} contained in the {@link JSONArray jsonArray} of this
	 * processor.
	 * 
	 * @return the array of {@link com.norlabex.common.client.grasp.Transportable
	 *         transports} contained in the {@link JSONArray jsonArray} of this
	 *         processor.
	 */
	public Transportable[] getTransports()
	{
		// Unfiltered, unlike the descriptors built by getDescriptorList.
		return jsonArray.getTransportables();
	}
}

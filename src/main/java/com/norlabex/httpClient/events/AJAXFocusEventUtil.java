/*
 * Records in the session state which component last gained focus, by scanning an AJAX event's
 * client event transports for focus-gained events. Each match is resolved through the session
 * state to a form item using its parent and object IDs, and that item's form ID and name are
 * stored. With several matches, the last one that resolves wins. Non-AJAX events, sessions without
 * a SessionState and unresolvable components leave the state unchanged.
 */
package com.norlabex.httpClient.events;

import com.norlabex.common.channel.ISessionState;
import com.norlabex.common.client.grasp.CLIENT_EVENT_Transportable;
import com.norlabex.common.client.grasp.EventType;
import com.norlabex.common.client.grasp.FormItemTransportable;
import com.norlabex.common.client.grasp.Transportable;
import com.norlabex.common.comms.event.IEvent;

import javax.servlet.http.HttpSession;

public class AJAXFocusEventUtil
{

	private static AJAXFocusEventUtil theInstance;

	private AJAXFocusEventUtil()
	{
	}

	/**
	 * Creates the single instance on the first call; the object holds no fields, so every caller
	 * shares it.
	 */
	public static AJAXFocusEventUtil getInstance()
	{
		if (theInstance == null)
		{
			theInstance = new AJAXFocusEventUtil();
		}

		return theInstance;
	}

	public void process(IEvent event, HttpSession session)
	{
		if (!(event instanceof AJAXEvent))
		{
			return;
		}

		Object sessionStateObj = session.getAttribute("SessionState");
		if (sessionStateObj != null)
		{
			ISessionState sessionState = (ISessionState) sessionStateObj;
			updateSessionState((AJAXEvent) event, sessionState);
		}
	}

	private void updateSessionState(AJAXEvent event, ISessionState sessionState)
	{
		@SuppressWarnings("unchecked") 
		final Transportable[] eventTransportables = event.getTransports();
		for (Transportable trans : eventTransportables)
		{
			if (trans instanceof CLIENT_EVENT_Transportable)
			{
				CLIENT_EVENT_Transportable clientEventTrans = (CLIENT_EVENT_Transportable) trans;
				if (isFocusGainedEvent(clientEventTrans))
				{
					setSessionStateFocusGained(clientEventTrans, sessionState);
				}
			}
		}
	}

	private boolean isFocusGainedEvent(CLIENT_EVENT_Transportable transportable)
	{
		// event type 3 is focus gained
		return transportable.getEventType() == EventType.FOCUS_GAINED;
	}

	private void setSessionStateFocusGained(CLIENT_EVENT_Transportable transportable, ISessionState sessionState)
	{
		FormItemTransportable formItem = getFormItem(transportable, sessionState);
		if (formItem != null)
		{
			sessionState.setFocusComponentId(formItem.getFormID(), formItem.getName());
		}
	}

	private FormItemTransportable getFormItem(CLIENT_EVENT_Transportable transportable, ISessionState sessionState)
	{
		// The parent ID is used as the form ID and the object ID as the component ID in the
		// lookup.
		int formId = transportable.getParentID();
		int componentId = transportable.getObjectID();
		return sessionState.getComponentWithID(formId, componentId);
	}
}

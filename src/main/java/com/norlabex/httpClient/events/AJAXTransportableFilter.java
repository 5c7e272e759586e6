/*
 * Removes focus-gained client events whose component does not have the 4 bit set in its event
 * bits, and passes every other event through in its original order. filter walks the array and
 * asks shouldFilterTransportable for each element, which combines the event-type check with a
 * lookup of the component in the session state by parent and object id. One shared instance is
 * created on the first call to getInstance and returned on every later call.
 */
package com.norlabex.httpClient.events;

import com.norlabex.common.channel.ISessionState;
import com.norlabex.common.client.grasp.CLIENT_EVENT_Transportable;
import com.norlabex.common.client.grasp.EventComponentTransportable;
import com.norlabex.common.client.grasp.EventType;
import com.norlabex.common.client.grasp.FormItemTransportable;

import java.util.ArrayList;
import java.util.List;

/**
 * Removes 'focus gained' client events (event type 3) for components
 * that do not have the 'focus gained' event bit (4) set.
 * 
 */
public class AJAXTransportableFilter {
	
	private static AJAXTransportableFilter theInstance;
	
	protected AJAXTransportableFilter(){
	}
	
	public static AJAXTransportableFilter getInstance(){
		if(theInstance == null){
			theInstance = new AJAXTransportableFilter();
		}
		return theInstance;
	}
	
	public CLIENT_EVENT_Transportable[] filter(CLIENT_EVENT_Transportable[] transportables, ISessionState sessionState){
		List<CLIENT_EVENT_Transportable> filteredList = new ArrayList<>();
		for(CLIENT_EVENT_Transportable trans: transportables){
			if(!shouldFilterTransportable(trans, sessionState)){
				filteredList.add(trans);
			}
		}
		// Always returns a new array; an empty input gives an empty array.
		return filteredList.toArray(new CLIENT_EVENT_Transportable[0]);
	}
	
	private boolean shouldFilterTransportable(CLIENT_EVENT_Transportable transportable, ISessionState sessionState){
		// Only focus-gained events can be removed; every other event passes.
		return isFocusGainedTransportable(transportable) && !throwsFocusGainedEvent(transportable, sessionState);
	}

	private boolean isFocusGainedTransportable(CLIENT_EVENT_Transportable transportable){
		return (transportable.getEventType() == EventType.FOCUS_GAINED);
	}
	
	private boolean throwsFocusGainedEvent(CLIENT_EVENT_Transportable transportable, ISessionState sessionState){
		FormItemTransportable formItem = getFormItem(transportable, sessionState);
		// A component that the session state does not know (null), or that is not an
		// EventComponentTransportable, counts as not throwing the event, so its focus-gained event
		// is removed.
		if (formItem != null && formItem instanceof EventComponentTransportable)
		{
			long eventBits = ((EventComponentTransportable)formItem).getEvents();
			// Example: bits 6 (binary 110) include 4, so the event is kept; bits 3 (binary 011) do
			// not, so it is dropped.
			return ((eventBits & 4L) == 4L);
		}
		return false;
	}
	
	private FormItemTransportable getFormItem(CLIENT_EVENT_Transportable transportable, ISessionState sessionState)
	{
		int formId = transportable.getParentID();
		int componentId = transportable.getObjectID();
		return sessionState.getComponentWithID( formId, componentId );
	}

}

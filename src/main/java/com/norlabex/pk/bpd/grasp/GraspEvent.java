package com.norlabex.pk.bpd.grasp;

import FESI.Exceptions.EcmaScriptException;

import com.norlabex.common.client.grasp.CLIENT_EVENT_Transportable;
import com.norlabex.common.client.grasp.EventType;
import com.norlabex.pk.ecmas.common.IClientEventResponse;
import com.norlabex.pk.ecmas.common.IClientInterfaceEvent;
import com.norlabex.pk.ecmas.common.IEventTranslator;
import com.norlabex.pk.ecmas.extensions.util.ListDefinitionPrototype;

/**
 * Provides a class which implements the IClientInterfaceEvent interface for use with grasp based clients.
 * 
 *
 */
public class GraspEvent implements IClientInterfaceEvent {

	/**
	 * Defaults to false and changes only through setDataModified.
	 */
	private boolean dataModified = false;
	
	private int eventType;
	private int objectID;
	protected int parentID;
	private int subObjectID;
	private String param1;
	private String param2;
	private IEventTranslator kernelInstance;

	public GraspEvent() { }
	
	/**
	 * Copies every transportable field, so later changes to the transportable do not affect this
	 * event.
	 */
	public GraspEvent(CLIENT_EVENT_Transportable transportable, IEventTranslator kernelInstance) {
		this.kernelInstance = kernelInstance;
	    eventType = transportable.EventType;        
		parentID = transportable.ParentID;
		objectID = transportable.ObjectID;
		subObjectID = transportable.SubObjectID;
		param1 = transportable.Param1;
		param2 = transportable.Param2;
	}
	
	public IEventTranslator getEventTranslator() {
		return kernelInstance;
	}
	
	public void setEventTranslator(IEventTranslator eventTranslator) {
		kernelInstance = eventTranslator;
	}
	
	/**
	 * One code for every grasp event; the subclasses here do not override it.
	 */
	public int getEventClassCode() {
		return 128;
	}

	public int getEventType() {
		return eventType;
	}
 
    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    public void setObjectID(int id) {
    	this.objectID = id;
    }
    
	public int getObjectID() {
		return objectID;
	}

	public int getParentID() {
		return parentID;
	}

	public int getSubObjectID() {
		return subObjectID;
	}

	public String getParam1() {
		return param1;
	}

	public String getParam2() {
		return param2;
	}
	
	public boolean isSelection() {
		// Event types treated as selections. Type 1 also counts as a data modification event.
		return (   eventType == 6
		        || eventType == 7 
		        || eventType == EventType.TAB_SELECTED
		        || eventType == EventType.INPUT_CHANGED
		        || eventType == 16
		       );
	}
	
	public boolean isDataModificationEvent() {
	    return (   eventType == EventType.INPUT_CHANGED	// INPUT element changed.
	            || eventType == EventType.TEXTAREA_CHANGED	// TEXTAREA element changed.
	            || eventType == EventType.FORM_SUBMIT  // FORMSUBMIT button pressed.
	    );
	}
	
	public boolean isTreeExpand() {
	    return eventType == EventType.TREE_EXPAND;
	}
	
	//----------------------------------------------------------------------------------
	// IClientEvent
	//----------------------------------------------------------------------------------

	IClientEventResponse response = null;
	
	public IClientEventResponse getResponse() {
	    return response;
	}
	
	public void setResponse(IClientEventResponse response) {
	    this.response = response;
	}

	/**
	 * Converts the object to a meaningful string.
	 */
	public String toString() {
	    return EventType.eventName(eventType);
	}

	/**
	 * Sets the sub object id of the event.
	 * @param subObjectID The new sub object ID
	 */
	public void setSubObjectID(int subObjectID) {
		this.subObjectID = subObjectID;
	}

	/**
	 * Allows manipulation of this event by setting the first
	 * parameter after instantiation.
	 * 
	 * @param param1 The parameter intended for Param1.
	 */
	public void setParam1(String param1) {
		this.param1 = param1;
	}

	public void setParam2(String param2) {
		this.param2 = param2;
	}

	public void setParentID(int newID) {
		parentID = newID;
	}
	
	/**
	 * Performs a list selection operation for this event, selecting or deselecting the
	 * sub object according to Param1. Derived classes may override this for client
	 * specific selection behaviour.
	 * @param list
	 */
	public void performListSelection(ListDefinitionPrototype list) throws EcmaScriptException {			    
		// For type 7, any number of zero or more selects and a negative one does nothing. For
		// other types, a positive number selects and zero or less deselects. A non-numeric Param1,
		// including null, counts only for type 1: "true" selects and "false" deselects.
		String param1 = getParam1();
		try {
			int param = Integer.parseInt(param1);

			if(eventType == 7)
			{
				if(param >= 0)
					list.selectItem(getSubObjectID(), true);
			}
			else
			{
				if(param > 0) {
					list.selectItem(getSubObjectID(), true);
				} 
				else {
					list.deselectItem(getSubObjectID(), true);
				}	
			}
		}
		catch(NumberFormatException nfe) {
			if(eventType == EventType.INPUT_CHANGED) {
				if(param1 != null  && param1.equalsIgnoreCase("true")) {
				    list.selectItem(getSubObjectID(), true);	
				}
				else if(param1 != null  && param1.equalsIgnoreCase("false")) {
				    list.deselectItem(getSubObjectID(), true);
				}
			}
		}
	}
	
	/**
	 * Override to give the grasp event an idea of whether data has been modified.
	 */
	public void setDataModified(boolean hasBeenModified) {
		dataModified = hasBeenModified;
	}
	
	/**
	 * Gets whether the event has modifed any data.
	 * @return
	 */
	public boolean hasModifiedData() {
		return dataModified;
	}
}

/*
 * Wraps a Form and collects the client interface events posted to it, so they can be read back
 * later instead of being translated. translateEvent sorts each event by type: input-changed and
 * type-6 events go into a map keyed by component object ID, tab selections are only logged, and
 * everything else is logged and dropped. Every path returns null. Callers read the collected
 * events through getComponentEvents, which can swap in an empty map to drain a batch.
 * getDebugString lists each entry by matching component IDs to form item hash codes. The object
 * acts as its own event translator through getKernelInstance.
 */
package com.norlabex.pk.nav;

import FESI.Exceptions.EcmaScriptException;

import com.norlabex.common.bpd.base.Form;
import com.norlabex.common.bpd.base.FormItem;
import com.norlabex.common.bpd.base.TypeDefinition;
import com.norlabex.common.client.grasp.EventType;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.pk.bpd.grasp.GraspEvent;
import com.norlabex.pk.ecmas.common.IClientInstance;
import com.norlabex.pk.ecmas.common.IClientInterfaceEvent;
import com.norlabex.pk.ecmas.common.IEcmascriptEvent;
import com.norlabex.pk.ecmas.common.IEvent;
import com.norlabex.pk.ecmas.common.IEventTranslator;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * The LookAheadForm is a light weight object wrapper around a bpd.base.Form instance
 * that includes a list of the UI GraspEvents received for the form.
 * 
 */
public class LookAheadForm implements IClientInstance, IEventTranslator {

	private Form form;
	/**
	 * Set only by the public constructor and exposed to subclasses through getItemLists; nothing
	 * else in this class reads it.
	 */
	private HashMap itemLists;
	
	//key is componentID, value is IClientInterfaceEvent instance
	private HashMap componentEvents = new HashMap();

	/**
	 * Leaves form null, so getFormName, getDebugString and translateEvent's logging need a
	 * subclass to supply a form first.
	 */
	protected LookAheadForm() {
	}
	
	public LookAheadForm(Form form, HashMap itemLists) {
		this.form = form;
		this.itemLists = itemLists;
	}
	
	//IEcmascriptEvent
	/**
	 * Handle any received client events for this form.
	 * 
	 * @param postedEvent
	 * @throws EcmaScriptException 
	 */
	public IEcmascriptEvent translateEvent(IEvent postedEvent) throws EcmaScriptException {
		// Events that are not client interface events fall through untouched and still produce a
		// null result.
		if(postedEvent instanceof IClientInterfaceEvent) {

			IClientInterfaceEvent clientEvent = (IClientInterfaceEvent)postedEvent;
			
			int eventType = clientEvent.getEventType();
			String eventTypeString = EventType.eventName(eventType);
			
			ShipsLog.out.asInfo("Lookahead form [" + getFormName() + "] handling event type ["+ eventType + " - " + eventTypeString + "]");
			
			//event types 1 and 6 are stored, 17 is a tab selection, anything else is ignored
			if(eventType == EventType.INPUT_CHANGED || eventType == 6) {
				storeEvent(clientEvent);
			}
			else if(eventType == EventType.TAB_SELECTED) {
				handleTabSelectEvent(clientEvent);
			}
			else {
				String clientLogRep = "WARNING - lookahead form [" + getFormName() + "]";
				clientLogRep += " no handler for event type [" + eventType + " - "; 
				clientLogRep += eventTypeString + "]";
				clientLogRep += ", ignoring";
				ShipsLog.out.asInfo(clientLogRep);
			}
		}
		return null;
	}

	private void storeEvent(IClientInterfaceEvent event)
	{
		int objectID = event.getObjectID();
		// Keyed by object ID, so a second event for the same component replaces the first; only
		// the latest event per component is kept.
		componentEvents.put(Integer.valueOf(objectID), event);		
	}

	private void handleTabSelectEvent(IClientInterfaceEvent clientEvent) {
		//tab selection is not stored, it is only written to the log
		ShipsLog.out.asInfo("================================================");
		ShipsLog.out.asInfo("active tab is [" + clientEvent.getSubObjectID() + "]");
		ShipsLog.out.asInfo("================================================");
	}
	
	// IClientInstance

	public IEventTranslator getKernelInstance() {
		return this;
	}

	public void setKernelInstance(IEventTranslator kernelInstance) {
	}

	public TypeDefinition getTypeDefinition() {
		return null;
	}

	public Form getForm() {
		return form;
	}
	
	public String getFormName()
	{
		return form.getName();
	}
	
	protected HashMap getItemLists() {
		return itemLists;	
	}
	
	/**
	 * Matches items by comparing each item's hashCode to the stored component ID, returning the
	 * first match or null if none matches, which getDebugString prints as "undefined".
	 */
	private FormItem getFormItem(int hashcode) {
		FormItem formItems[] = getForm().getItems();		
		FormItem formItem = null;
		for(int i=0; i<formItems.length; i++) {
			if(formItems[i].hashCode() == hashcode) {
				formItem = formItems[i];
				break;
			}
		}				
		return formItem;
	}
	
	public String getDebugString(String indent) {
		StringBuilder sb = new StringBuilder(64);
		sb.append(indent).append("LookAheadForm name [").append(getFormName())
			.append("] object [").append(hashCode()).append("] NVPs[");
		Set keySet = componentEvents.keySet();
		
		for(Iterator it=keySet.iterator(); it.hasNext(); ) {
			Integer cmpID = (Integer)it.next();
			FormItem formItem = getFormItem(cmpID.intValue()); 
			String name = (formItem != null) ? formItem.getName() : "undefined";
			GraspEvent ev = (GraspEvent)componentEvents.get(cmpID);
			String value = ev.getParam1();
			sb.append("n: ").append(name).append(" v: ").append(value).append(" ").append("- "); 							
		}
		sb.append("]\n");
		return sb.toString();
	}

	public HashMap getComponentEvents(boolean clear) {
		if (!clear) {
			return componentEvents;
		}
		// When clearing, the caller takes ownership of the old map and events that arrive later go
		// into the fresh one. Without clearing, the caller gets the live map, which later events
		// keep changing.
		HashMap result = componentEvents;
		componentEvents = new HashMap();
		return result;
	}
}

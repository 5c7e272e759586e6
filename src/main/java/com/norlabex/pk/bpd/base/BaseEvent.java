package com.norlabex.pk.bpd.base;

import com.norlabex.pk.ecmas.common.IEcmascriptType;
import com.norlabex.pk.ecmas.common.IEventTranslator;

/**
 * Default event behaviour: not a data modification event, no modified data and no translator.
 * setSource ignores its argument. Subclasses override what they need.
 */
public abstract class BaseEvent {

	/**
	 * Checks whether the event is one involved in data modification.
	 * 
	 * @return true if the event is a data modification event.
	 */
	public  boolean isDataModificationEvent() {
		return false;
	}

	/**
	 * Gets whether the event has modifed any data.
	 * 
	 * @return
	 */
	public boolean hasModifiedData() {
		return false;
	}
	
	/**
	 * Fetches the full event translator instance with all relevant extra
	 * data poped  so that the interface does not need to care about
	 * popping it.
	 * @return Event Translator 
	 */
	public IEventTranslator getEventTranslator() { return null; }

	
	
	/**
	 * Sets the source of the event
	 * @param source
	 */
	public void setSource(IEcmascriptType source) {
		
	}
}

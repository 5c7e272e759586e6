/*
 * Event record that exposes its translator and reports whether it modifies data.
 */
package com.norlabex.pk.ecmas.common;

public interface IEvent {

	public IEventTranslator getEventTranslator();

	public boolean isDataModificationEvent();
	
	public boolean hasModifiedData();
}

/*
 * Handler that returns an event for each event it handles and reports whether checking should
 * continue.
 */
package com.norlabex.pk.ecmas.common;

public interface IEventHandler {

	public IEvent handleEvent(IEvent event);

	public boolean continueCheck();
}

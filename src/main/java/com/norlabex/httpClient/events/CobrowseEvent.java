/*
 * Holds a cobrowse message given at construction and returns it through ICobrowseEvent.
 */
package com.norlabex.httpClient.events;

import com.norlabex.common.comms.event.ICobrowseEvent;

public class CobrowseEvent implements ICobrowseEvent {
	private String message;

	public CobrowseEvent(String message) {
		this.message = message;
	}

	@Override
	public String getMessage() {
		return this.message;
	}	
}

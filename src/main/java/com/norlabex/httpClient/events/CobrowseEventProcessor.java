/*
 * Pairs a cobrowse request processor with a message, both set only at construction, and exposes
 * them through getters for callers of ICobrowseEventProcessor.
 */
package com.norlabex.httpClient.events;

import com.norlabex.common.comms.event.ICobrowseEventProcessor;

public class CobrowseEventProcessor implements ICobrowseEventProcessor {
	
	private ICobrowseRequestProcessor requestProcessor;
	private String message;
	
	public CobrowseEventProcessor(ICobrowseRequestProcessor requestProcessor,
			String message) {
		this.requestProcessor = requestProcessor;
		this.message = message;
	}

	public ICobrowseRequestProcessor getRequestProcessor() {
		return requestProcessor;
	}

	public String getMessage() {
		return message;
	}
	
}

package com.norlabex.common.comms.event;

import com.norlabex.httpClient.events.ICobrowseRequestProcessor;

/**
 * Handles a co-browse message for the request processor it came from.
 */
public interface ICobrowseEventProcessor
{
	ICobrowseRequestProcessor getRequestProcessor();

	String getMessage();
}

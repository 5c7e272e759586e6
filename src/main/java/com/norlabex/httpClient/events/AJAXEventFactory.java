/*
 * Builds events for a request processor, pairing an event processor with a listener that shares
 * the same request processor. One method handles a parsed JSON array from the client and the other
 * handles the request's cookies.
 */
package com.norlabex.httpClient.events;

import com.norlabex.common.client.json.JSONArray;
import com.norlabex.common.comms.event.IEvent;
import com.norlabex.common.comms.event.IEventListener;

import javax.servlet.http.Cookie;

public class AJAXEventFactory {
	public static IEvent createEvent(IAJAXRequestProcessor requestProcessor, JSONArray jsonArray) {
		AJAXEventProcessor eventProcessor = new AJAXEventProcessor(requestProcessor, jsonArray);
		IEventListener eventListener = new AJAXEventListener(requestProcessor);
		return new AJAXEvent(eventProcessor, eventListener);
	}

	public static IEvent createCookieEvent(IAJAXRequestProcessor requestProcessor, Cookie[] cookies) {
		CookieEventProcessor eventProcessor = new CookieEventProcessor(requestProcessor, cookies);
		IEventListener eventListener = new CookieEventListener(requestProcessor);
		return new CookieEvent(eventProcessor, eventListener);
	}
}

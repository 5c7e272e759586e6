/*
 * Chooses the event object for a translated request from its numeric type. Types 4, 6 and 7 each
 * get a single event built around the translator's request processor. Every other value wraps the
 * list of client events in a MultipleEventsProcessor paired with a ClientEventListener.
 */
package com.norlabex.httpClient.events;

import com.norlabex.common.comms.client.IHttpRequestProcessor;
import com.norlabex.common.comms.event.IEvent;
import com.norlabex.common.comms.event.IEventListener;

import java.util.List;

public final class EventHolderFactory {

  public static IEvent createEventHolder(List clientEvents, IRequestTranslator translator, int requestType) {
    IEvent event = null;
    IHttpRequestProcessor requestProcessor = translator.getRequestProcessor();
    // request types: 4 local refresh, 6 AJAX local refresh, 7 URL request
    if (requestType == 4) {
      event = new LocalRefresh(requestProcessor);
    } else if (requestType == 6) {
      event = new AJAXLocalRefresh(requestProcessor);
    } else if (requestType == 7) {
      event = new URLEvent(requestProcessor);
    } else {
      // clientEvents is read only on this path; for types 4, 6 and 7 it is ignored.
      IEventListener proxyListener = new ClientEventListener(requestProcessor);
      MultipleEventsProcessor eventsProcessor = new MultipleEventsProcessor(requestProcessor, clientEvents);
      event = new MultipleClientRequestsEvent(eventsProcessor, proxyListener);
    }

    return event;
  }

}

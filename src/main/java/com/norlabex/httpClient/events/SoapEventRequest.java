package com.norlabex.httpClient.events;

import com.norlabex.common.comms.event.IEvent;
import com.norlabex.common.comms.event.IEventListener;
import com.norlabex.common.comms.event.IEventProcessor;

/**
 * Creates an event from a SOAP message in such a way that it holds all the
 * information in a form that can be executed by the request processor.
 *
 */
public class SoapEventRequest implements IEvent
{
  /**
   * Pairs the processor that runs the SOAP message with the listener that writes the reply. Both
   * are fixed at construction.
   */
  private IEventProcessor eventProcessor;
  private IEventListener  eventListener;
  
  
  public SoapEventRequest(IEventProcessor eventProcessor, IEventListener eventListener) {
    this.eventProcessor = eventProcessor;
    this.eventListener  = eventListener;
  }
  
  
  @Override
  public IEventProcessor getEventProcessor() {
    return eventProcessor;
  }
  
  
  @Override
  public IEventListener getEventListener() {
    return eventListener;
  }
}

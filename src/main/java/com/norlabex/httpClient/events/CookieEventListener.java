/*
 * Receives the outcome of cookie event processing. On success it hands the returned descriptor
 * list to the universal controller found in the session under "controller", and on failure it logs
 * the exception. The session is captured from the request processor at construction.
 */
package com.norlabex.httpClient.events;

import com.norlabex.common.comms.IUniversalController;
import com.norlabex.common.comms.event.EventProcessorException;
import com.norlabex.common.comms.event.IEvent;
import com.norlabex.common.comms.event.IEventListener;
import com.norlabex.common.comms.event.IEventResponse;
import com.norlabex.common.util.logging.ShipsLog;

import java.util.List;

import javax.servlet.http.HttpSession;

public class CookieEventListener implements IEventListener {

  private HttpSession session;

  public CookieEventListener(IAJAXRequestProcessor requestProcessor) {
    this.session = requestProcessor.getSession();
  }

  @Override
  public void eventProcessed(IEvent event, IEventResponse eventResponse) {
    // The event response's return value must be a List; any other type raises ClassCastException.
    List responseCommandDescriptors = (List) eventResponse.getReturnValue();
    IUniversalController universalController = (IUniversalController) session.getAttribute("controller");
    universalController.depositPushDescriptors(responseCommandDescriptors);
  }

  @Override
  public void eventProcessed(IEvent event, EventProcessorException epe) {
    ShipsLog.out.asError(epe);
  }
}

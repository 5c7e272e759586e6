/*
 * Runs a SOAP message through the client controller of the request processor it was built with:
 * processEvent passes the stored message to onSoapMessage and wraps the reply in a
 * SoapEventResponse. The event argument is not read; the message comes from the constructor.
 */
package com.norlabex.httpClient.events;

import com.norlabex.common.client.soap.ISoapMessage;
import com.norlabex.common.client.soap.ISoapMessageResponse;
import com.norlabex.common.comms.ClientControllerException;
import com.norlabex.common.comms.IClientController;
import com.norlabex.common.comms.client.IHttpRequestProcessor;
import com.norlabex.common.comms.event.EventProcessorException;
import com.norlabex.common.comms.event.IEvent;
import com.norlabex.common.comms.event.IEventProcessor;
import com.norlabex.common.comms.event.IEventResponse;

/**
 * @see <code>IEventProcessor</code>
 * Processes an inbound SOAP message event, packaging up the result as a suitable
 * response.
 *
 */
class SoapEventProcessor implements IEventProcessor
{
  private IHttpRequestProcessor requestProcessor;
  private ISoapMessage soapMessage;
  
  
  SoapEventProcessor(IHttpRequestProcessor requestProcessor, ISoapMessage soapMessage) {
    this.requestProcessor = requestProcessor;
    this.soapMessage      = soapMessage;
  }
  
  
  @Override
  public IEventResponse processEvent(IEvent event) throws EventProcessorException {
    try {
      // The controller is fetched when the event is processed, not when the processor is built.
      IClientController clientController = requestProcessor.getClientController();
      
      ISoapMessageResponse response = clientController.onSoapMessage(soapMessage);
      return new SoapEventResponse(response);
    } catch (ClientControllerException cce) {
      // A ClientControllerException is printed to standard output and replaced by an
      // EventProcessorException with a fixed message, so its details appear only in that printout.
      cce.printStackTrace(System.out);
      throw new EventProcessorException("Exception occured while processing the event!");
    }
  }
}

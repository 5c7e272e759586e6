/*
 * Turns a SOAP HTTP request into an event: it extracts the SOAP message from the servlet request,
 * logs its envelope, and pairs a SoapEventProcessor that runs the message with a SoapEventListener
 * that writes the reply, both bound to the same request processor.
 */
package com.norlabex.httpClient.events;

import com.norlabex.common.client.soap.ISoapMessage;
import com.norlabex.common.comms.client.IHttpRequestProcessor;
import com.norlabex.common.comms.event.IEvent;
import com.norlabex.common.comms.event.IEventListener;
import com.norlabex.common.comms.event.IEventProcessor;
import com.norlabex.common.util.HttpLoggingUtility;
import com.norlabex.httpClient.common.SoapMessageFactory;

import javax.servlet.http.HttpServletRequest;

/**
 * @see <code>IRequestTranslator</code>
 * Translate a request sent from the client as a SOAP message.
 * Obtains the SOAP message from the request and generates a SoapEventRequest from it.<BR>
 *
 * <BR>
 *
 */
public class SoapRequestTranslator implements IRequestTranslator
{
  private IHttpRequestProcessor requestProcessor;
  
  
  public SoapRequestTranslator(IHttpRequestProcessor requestProcessor) {
    this.requestProcessor = requestProcessor;
  }
  
  
  @Override
  public IHttpRequestProcessor getRequestProcessor() {
    return requestProcessor;
  }
  
  
  @Override
  public IEvent translateRequest() {
    // The message is read from the request once here and shared by the logging call and the
    // processor.
    ISoapMessage soapMessage = getSoapMessage();
    HttpLoggingUtility.logExternalRequest(soapMessage.getEnvelopeString());
    IEventListener theHandler = new SoapEventListener(requestProcessor);
    IEventProcessor theProcessor = new SoapEventProcessor(requestProcessor,soapMessage);
    // The returned event holds no message of its own; the processor carries it and the listener
    // handles the outcome.
    return new SoapEventRequest(theProcessor, theHandler);
  }
  
  
  private ISoapMessage getSoapMessage() {
    HttpServletRequest request = requestProcessor.getHttpServletRequest();
    SoapMessageFactory soapMessageFactory = new SoapMessageFactory();
    return soapMessageFactory.extractSoapMessage(request);
  }
}

/*
 * Carries the SOAP reply produced for an event; getReturnValue exposes the same object through the
 * generic response interface.
 */
package com.norlabex.httpClient.events;

import com.norlabex.common.client.soap.ISoapMessageResponse;
import com.norlabex.common.comms.event.IEventResponse;

/**
 * The response returned by a SOAP event after processing of the message.
 *
 */
public class SoapEventResponse implements IEventResponse
{
  private ISoapMessageResponse soapMessageResponse;
  
  public SoapEventResponse(ISoapMessageResponse soapMessageResponse) {
    this.soapMessageResponse = soapMessageResponse;
  }
  
  public ISoapMessageResponse getSoapMessageResponse() {
    return soapMessageResponse;
  }


  @Override
  public Object getReturnValue() {
    return getSoapMessageResponse();
  }


  public void setReturnValue(Object returnValue) {
    // Values that are not an ISoapMessageResponse, including null, are ignored and the current
    // response is kept.
    if (returnValue instanceof ISoapMessageResponse)
      soapMessageResponse = (ISoapMessageResponse)returnValue;
  }
}

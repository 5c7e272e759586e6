package com.norlabex.httpClient.events;

import com.norlabex.common.client.soap.ISoapMessageResponse;
import com.norlabex.common.comms.client.IHttpRequestProcessor;
import com.norlabex.common.comms.event.EventProcessorException;
import com.norlabex.common.comms.event.IEvent;
import com.norlabex.common.comms.event.IEventListener;
import com.norlabex.common.comms.event.IEventResponse;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletResponse;

/**
 * @see <code>IEventListener</code>
 * This listener registers to be called back on the event when it has been processed.
 * It takes the response to the event and turns it into a reply to the client.
 * The response sent is in native SOAP format.
 *
 */
public class SoapEventListener implements IEventListener
{
  private IHttpRequestProcessor requestProcessor;
  
  SoapEventListener(IHttpRequestProcessor requestProcessor) {
    this.requestProcessor = requestProcessor;
  }
  
  
  @Override
  public void eventProcessed(IEvent event, IEventResponse response) {
    // The cast assumes the processor produced a SoapEventResponse, which SoapEventProcessor does.
    SoapEventResponse eventResponse = (SoapEventResponse) response;
    sendEventResponse(eventResponse.getSoapMessageResponse());
    // canContinue is called on both the success and failure paths, after any reply is written.
    requestProcessor.canContinue();
  }
  
  @Override
  public void eventProcessed(IEvent event, EventProcessorException epe) {
    // On failure no reply body is written here.
    epe.printStackTrace();
    requestProcessor.canContinue();
  }
  
  
  private void sendEventResponse(ISoapMessageResponse eventResponse) {
    HttpServletResponse servletResponse = requestProcessor.getHttpServletResponse();
    
    // Body sent when there is no response object.
    String result = "No response provided";
    if (eventResponse != null) {
      if (eventResponse.getSuccess()) {
        result = eventResponse.getResult();
        // Status is set only on success; on failure or with no response it is left unchanged.
        servletResponse.setStatus(HttpServletResponse.SC_OK);
      } else {
        result = eventResponse.getErrorString();
      }
    }
    servletResponse.setHeader("Content-Type","text/xml");
    // length in bytes as written by the PrintWriter's default encoding
    servletResponse.setHeader("Content-Length",""+result.getBytes().length);
    
    try {
      // Closing the writer also closes the servlet output stream.
      PrintWriter out = new PrintWriter(servletResponse.getOutputStream());
      out.print(result);
      out.flush();
      out.close();
    } catch (IOException ioe) {
      ioe.printStackTrace();
    }
  }
}

package com.norlabex.httpClient.events;

import com.norlabex.common.channel.builder.IPageBuilder;
import com.norlabex.common.channel.http.requestTranslator.RequestToClientEventTranslator;
import com.norlabex.common.channel.http.requestTranslator.UnsupportedRequestTypeException;
import com.norlabex.common.channel.platform.IAgent;
import com.norlabex.common.comms.client.IHttpRequestProcessor;
import com.norlabex.common.util.logging.ShipsLog;

import javax.servlet.http.HttpSession;

/**
 * This factory class is used by the MT and ST Request Processors to create
 * a translator capable of analysinge and converting the request.
 * The translator constructed will be for a normal HTML request
 * or a SOAP request.
 */
public final class RequestTranslatorFactory
{
  /**
   * The constuctor is private so that this factory cannot be instantiated
   */
  private RequestTranslatorFactory()
  {
  }


  /**
   * Creates a RequestTranslator according to the format of the incoming message.
   *
   * @param requestProcessor <code>IHttpRequestProcessor</code> - IHttpRequestProcessor object providing access to the
   * HttpServletRequest
   * @return the created request translator.  
   */
  public static IRequestTranslator createRequestTranslator(IHttpRequestProcessor requestProcessor) {
	// Stays null when the request type is unsupported, so callers must handle a null result.
	IRequestTranslator requestTranslator = null;

	HttpSession httpSession = requestProcessor.getUserSession();
	IAgent agent = (IAgent) httpSession.getAttribute("agent");
	// A SOAP action on the session's agent selects the SOAP translator. The "agent" session
	// attribute must be present, or this dereference fails.
	if (agent.getSoapAction() != null) {
	  requestTranslator = new SoapRequestTranslator(requestProcessor);
	}
	if (requestTranslator == null) {
	  // The last page builder is passed to the translator as stored, including null.
	  IPageBuilder pageBuilder = (IPageBuilder) httpSession.getAttribute("lastPageBuilder");
	  // so not SOAP...
	  try {
		int reqType = RequestToClientEventTranslator.calcRequestType(requestProcessor);
		requestTranslator = new RequestTranslator(requestProcessor, reqType, pageBuilder, agent);
	  } catch (UnsupportedRequestTypeException ure) {
		// The exception is logged and swallowed, so null is returned.
		ShipsLog.out.asError("Failed to create requestTranslator");
		ure.printStackTrace();
	  }
	}
	
	return requestTranslator;
  }
}

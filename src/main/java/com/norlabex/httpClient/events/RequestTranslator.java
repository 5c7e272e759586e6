/*
 * Turns one HTTP request into an event for the kernel. translateRequest collects send-command
 * descriptors for all request headers, for the cookies when there are any, and for the client
 * events from getClientEvents, then hands the list to EventHolderFactory with this translator and
 * the request type. The header and cookie helpers add to bytesReceived, which translateRequest
 * resets first and logs afterwards when traffic logging is on. The request processor given at
 * construction supplies the servlet request to the superclass and is returned by
 * getRequestProcessor.
 */
package com.norlabex.httpClient.events;

import com.norlabex.common.channel.builder.IPageBuilder;
import com.norlabex.common.channel.http.requestTranslator.RequestToClientEventTranslator;
import com.norlabex.common.channel.http.requestTranslator.TranslationException;
import com.norlabex.common.channel.http.requestTranslator.UnsupportedRequestTypeException;
import com.norlabex.common.channel.platform.IAgent;
import com.norlabex.common.client.grasp.COOKIE_Transportable;
import com.norlabex.common.client.grasp.HEADER_Transportable;
import com.norlabex.common.client.grasp.HEADER_VALUE_Transportable;
import com.norlabex.common.client.grasp.Transportable;
import com.norlabex.common.comms.ISendCommandDescriptorsList;
import com.norlabex.common.comms.SendCommandDescriptor;
import com.norlabex.common.comms.SendCommandDescriptorList;
import com.norlabex.common.comms.client.IHttpRequestProcessor;
import com.norlabex.common.comms.event.IEvent;
import com.norlabex.common.util.DecimalFormatUtil;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.httpClient.utils.HttpTrafficCalculator;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;

/**
 * This class is responsible for translating a client HTTP request (headers, cookies
 * and client events) into an event for processing.
 */
public class RequestTranslator extends RequestToClientEventTranslator implements IRequestTranslator
{
  /**
   * The processor this translator serves; set once in the constructor.
   */
  protected IHttpRequestProcessor myProcessor = null;

  /**
   * Read once when the translator is built, so a later change to the logging setting affects only
   * translators created afterwards.
   */
  private boolean isTrafficLoggingEnabled = HttpTrafficCalculator.getIsLoggingEnabled();
  private final String TRAFFIC_PREFIX = "RequestTranslator Traffic: ";
  /**
   * Running byte total for the current translateRequest call, summed from header and cookie sizes.
   */
  private long bytesReceived;


  /**
   * Construct a new Request Translator
   *
   * @param httpReqProcessor - IHttpRequestProcessor object (SingleThreaded/MultiThreaded)
   * @param reqType - int, description of the type of request
   * @param pb - IPageBuilder, the pageBuilder handlings the current page compilation
   * @param ag - IAgent, the ShIPS runtime that handles requests for the client
   */
  public RequestTranslator(IHttpRequestProcessor httpReqProcessor, int reqType, IPageBuilder pb, IAgent ag)
  {
    super(httpReqProcessor.getHttpServletRequest(),reqType,pb,ag);
    myProcessor = httpReqProcessor;
  }


  /**
   * @return IHttpRequestProcess object.
   * Provides access to a IHttpRequestProcessor implementaion to according to container threading model
   * (SingleThreaded/MultiThreaded).
   */
  @Override
  public IHttpRequestProcessor getRequestProcessor()
  {
    return myProcessor;
  }


  /**
   * Translate a client event to a IEvent object.
   * This method is responsible for creating the IEvent object holding the request headers,
   * cookies and client events.
   */
  @Override
  public IEvent translateRequest() throws TranslationException, UnsupportedRequestTypeException
  {
    ISendCommandDescriptorsList commandDescriptorsList = new SendCommandDescriptorList();

    // Reset before collecting so that a second call on the same translator does not add the
    // previous request's bytes.
    bytesReceived = 0;
    // Descriptors are added in a fixed order: headers, then cookies, then client events.
    commandDescriptorsList.addAll(getHeaders());
    commandDescriptorsList.addAll(getCookies());
    commandDescriptorsList.addAll(getClientEvents());

    // For example headers totalling 1200 bytes and one 34-byte cookie give 1234, logged with a
    // thousands separator.
    if (isTrafficLoggingEnabled) {
      ShipsLog.kernel.asInfo(TRAFFIC_PREFIX + DecimalFormatUtil.formatWithThousandsSeparator(bytesReceived) + " bytes received.");
    }

    return EventHolderFactory.createEventHolder(commandDescriptorsList, this, requestType);
  }


  private ISendCommandDescriptorsList getHeaders()
  {
    ISendCommandDescriptorsList commandDescriptors = new SendCommandDescriptorList();

    // A null header enumeration from the container is treated as no headers, so the descriptor
    // then carries an empty array.
    Enumeration headerNames = request.getHeaderNames();
    List transportableList = new ArrayList();
    while (headerNames != null && headerNames.hasMoreElements()) {
      String headerName = headerNames.nextElement().toString();
      transportableList.add(createHeaderTransportable(headerName));
    }

    // One descriptor with code 157 is added even with no headers, holding one HEADER_Transportable
    // per header name.
    commandDescriptors.add(new SendCommandDescriptor(157,
                                                     (Transportable[]) transportableList.toArray(new HEADER_Transportable[0])));

    return commandDescriptors;
  }


  private HEADER_Transportable createHeaderTransportable(String headerName)
  {
    HEADER_Transportable headerTransportable = new HEADER_Transportable();
    headerTransportable.setName(headerName);
    // Each header keeps all of its values, since a header name may occur several times in a
    // request.
    headerTransportable.setValues_Transportables(createHeaderValueTransportables(request, headerName));

    return headerTransportable;
  }


  private HEADER_VALUE_Transportable[] createHeaderValueTransportables(HttpServletRequest httpServletRequest, String headerName)
  {
    // Header sizes are counted only when traffic logging is enabled.
    if (isTrafficLoggingEnabled) {
      bytesReceived += HttpTrafficCalculator.getSingleHeaderSize(headerName, httpServletRequest);
    }

    Enumeration headerValues = httpServletRequest.getHeaders(headerName);
    List headerValueList = new ArrayList();
    // Values are copied in the container's order, each into its own HEADER_VALUE_Transportable.
    while (headerValues.hasMoreElements()) {
      HEADER_VALUE_Transportable headerValueTransportable = new HEADER_VALUE_Transportable();
      headerValueTransportable.setValue(headerValues.nextElement().toString());
      headerValueList.add(headerValueTransportable);
    }

    return (HEADER_VALUE_Transportable[]) headerValueList.toArray(new HEADER_VALUE_Transportable[0]);
  }


  private ISendCommandDescriptorsList getCookies()
  {
    ISendCommandDescriptorsList commandDescriptors = new SendCommandDescriptorList();

    Cookie[] cookies = request.getCookies();
    // With no cookies getCookies returns null and the list stays empty, so, unlike the header
    // descriptor, no descriptor with code 155 is added.
    if (cookies != null) {
      Transportable[] transportables = new COOKIE_Transportable[cookies.length];

      for (int i = 0; i < cookies.length; i++) {
        Cookie cookie = cookies[i];
        bytesReceived += HttpTrafficCalculator.getCookieSize(cookie);
        // The transportable array keeps the cookies' order, each converted by
        // CookieTransportableFactory.
        transportables[i] = CookieTransportableFactory.createCookieTransportable(cookie);
      }
      commandDescriptors.add(new SendCommandDescriptor(155, transportables)
      );
    }

    return commandDescriptors;
  }
}

/*
 * Handles an event triggered by a plain HTTP request, with one object acting as the event, its
 * listener, its processor and its response updater. processEvent turns the request parameters into
 * one event-post command descriptor and passes it to the client controller's onInput. The
 * descriptors it returns are stored in the session's "SessionState" attribute. eventProcessed then
 * either answers 204 or has the server push controller process descriptors and redirects the
 * browser back to the page. sendResponse is the updater hook that also writes descriptors into
 * session state.
 */
package com.norlabex.httpClient.events;

import com.norlabex.common.channel.ISendCommandDescriptor;
import com.norlabex.common.channel.ISessionState;
import com.norlabex.common.client.grasp.EVENT_PARAMETER_Transportable;
import com.norlabex.common.client.grasp.EVENT_POST_Transportable;
import com.norlabex.common.client.grasp.Transportable;
import com.norlabex.common.comms.ClientControllerException;
import com.norlabex.common.comms.IResponseUpdater;
import com.norlabex.common.comms.ISendCommandDescriptorsList;
import com.norlabex.common.comms.IUniversalController;
import com.norlabex.common.comms.SendCommandDescriptor;
import com.norlabex.common.comms.client.IHttpRequestProcessor;
import com.norlabex.common.comms.event.EventProcessorException;
import com.norlabex.common.comms.event.IEvent;
import com.norlabex.common.comms.event.IEventListener;
import com.norlabex.common.comms.event.IEventProcessor;
import com.norlabex.common.comms.event.IEventResponse;
import com.norlabex.common.util.logging.ShipsLog;
import com.norlabex.httpClient.comms.AcceptorUtils;
import com.norlabex.httpClient.comms.requests.QueryStringUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public class URLEvent implements IEvent, IEventListener, IEventProcessor, IResponseUpdater
{
  /**
   * Supplies the servlet request, the response, the user session and the client controller to
   * every method here; it is set once in the constructor.
   */
  IHttpRequestProcessor requestProcessor;
  /**
   * Serves both as the event name in the posted message and as the query parameter stripped from
   * the redirect URL.
   */
  private static final String URL_EVENT = "URLEvent";
  
  public URLEvent(IHttpRequestProcessor requestProcessor)
  {
    this.requestProcessor = requestProcessor;
  }

  /**
   * Both getters return this object, so the same instance receives the processing call and the
   * completion callbacks.
   */
  public IEventListener getEventListener()
  {
    return this;
  }

  public IEventProcessor getEventProcessor()
  {
    return this;
  }

  /**
   * Success callback: the event and response arguments are not read; the outcome depends only on
   * what the request processor reports.
   */
  public void eventProcessed(IEvent event, IEventResponse response)
  {
    try
    {
       HttpServletResponse servletResponse = requestProcessor.getHttpServletResponse();
          // A client expecting 204 gets no redirect, and the server push controller is not invoked
          // on this path.
          if (requestProcessor.expects204())
            servletResponse.setStatus(204);
          else 
          {
              HttpServletRequest request = requestProcessor.getHttpServletRequest();
              String redirectURL = AcceptorUtils.retrieveRequestURI(request);
              // For a request that came through the unified acceptor, the redirect target is the
              // "forwardedFrom" attribute, used as is with no query string added.
              String unifiedAcceptorInUse = (String)request.getAttribute("UnifiedAcceptorRequest");
              if (unifiedAcceptorInUse != null)
                redirectURL = (String)request.getAttribute("forwardedFrom");
              else
              {
                String queryString = getQueryStringWithoutURLEvent(request);
                // A '?' is appended only when parameters remain after stripping, so an empty
                // result leaves the bare request URI.
                if (queryString.length()> 0)
                {
                  redirectURL +="?";
                  redirectURL += queryString;
                }
              }
              HttpSession session = requestProcessor.getUserSession();
              IUniversalController universalController = (IUniversalController)session.getAttribute("controller");
              // Passes this object as the response updater, whose sendResponse stores the
              // descriptors in session state; this happens before the redirect is sent.
              universalController.getServerPushController().processCommandDescriptors(this);
              servletResponse.sendRedirect(redirectURL);
          }
          // Reached on both the 204 path and the redirect path. If sendRedirect throws, the
          // catch below releases the processor instead.
          requestProcessor.canContinue();
    }
    catch (IOException e)
    {
        // The redirect failure is only logged; the processor is still released so the request does
        // not stay blocked.
        ShipsLog.out.asError("Processing URLEvent exception sending client redirect");
        ShipsLog.out.asError(e);
        requestProcessor.canContinue();
    }
    
  }
     
  /**
   * Returns the query string as found in the HttpServletRequest but with any URLEvent
   * parameters removed
   * @param request
   * @return query string
   */
  private String getQueryStringWithoutURLEvent(HttpServletRequest request)
  {
    return QueryStringUtil.stripParameterFromQueryString(request,URL_EVENT);
  }

  /**
   * Failure callback with an empty body: neither a response nor canContinue is issued from here.
   */
  public void eventProcessed(IEvent event, EventProcessorException epe)
  {
  }

  /**
   * Always returns null. A ClientControllerException is logged and swallowed, leaving the
   * session's command descriptors as they were.
   */
  public IEventResponse processEvent(IEvent event) throws EventProcessorException
  {
    try
    {
      List commandDescriptors = requestProcessor.getClientController().onInput(createEventPostSendCommandDescriptors());
      HttpSession session = requestProcessor.getUserSession();
      ISessionState sessionState = (ISessionState)session.getAttribute("SessionState");
      sessionState.setCommandDescriptors(commandDescriptors,session);
    }
    catch (ClientControllerException e)
    {
        ShipsLog.out.asError("Processing URLEvent exception processing command descriptors");
        ShipsLog.out.asError(e);
    }
    return null;
  }
  
  /**
   * Builds a one-element list holding a single descriptor for message 161, whose payload is the
   * event-post transportable named URLEvent.
   */
  private List<ISendCommandDescriptor> createEventPostSendCommandDescriptors()
  {
     EVENT_POST_Transportable eventPostTransportable = new EVENT_POST_Transportable();
     eventPostTransportable.setEventName(URL_EVENT);
     // Every request parameter is sent, URLEvent included, since this map is not stripped.
     EVENT_PARAMETER_Transportable[] eventParameters = createEventParameterTransportables(requestProcessor.getHttpServletRequest().getParameterMap());
     eventPostTransportable.setParameters_Transportables(eventParameters);
     List<ISendCommandDescriptor> commandDescriptors = new ArrayList<ISendCommandDescriptor>();
     // 161: event post message
     commandDescriptors.add(new SendCommandDescriptor(161,new Transportable[]{eventPostTransportable}));
     return commandDescriptors;
  }
  
  @SuppressWarnings("unchecked")
  private EVENT_PARAMETER_Transportable[] createEventParameterTransportables(Map<String,String> parameterMap)
  {
    EVENT_PARAMETER_Transportable[] eventParameters = new EVENT_PARAMETER_Transportable[parameterMap.size()];
    int i =0;
    Map.Entry entry;
    for(Iterator iter = parameterMap.entrySet().iterator(); iter.hasNext();)
    {
      entry = (Map.Entry)iter.next();
      EVENT_PARAMETER_Transportable eventParameterTransportable = new EVENT_PARAMETER_Transportable();
      // 5: ASCII string type
      eventParameterTransportable.setType(5);
      eventParameterTransportable.setName((String)entry.getKey());
      // Servlet parameter values are String arrays despite the declared map type. Only the first
      // value is kept, so "?a=1&a=2" sends a=1.
      String[] value = (String[])entry.getValue();
      eventParameterTransportable.setValue(value[0]);
      eventParameters[i] = eventParameterTransportable;
      i++;
    }
    return eventParameters;
  }

  /**
   * The redeposited list is ignored; only commandDescriptors replaces the session state's
   * descriptors.
   */
  public void sendResponse( ISendCommandDescriptorsList commandDescriptors, ISendCommandDescriptorsList redepositedCommandDescriptors)
  {
    HttpSession session = requestProcessor.getUserSession();
    ISessionState sessionState = (ISessionState)session.getAttribute("SessionState");
    sessionState.setCommandDescriptors(commandDescriptors,session);
  }
}

/*
 * Contract for an object that handles one AJAX request, exposing its servlet request, response and
 * session, the session's universal controller, the request start time, and the event interaction
 * and window identifiers.
 */
package com.norlabex.httpClient.events;

import com.norlabex.common.comms.IUniversalController;
import com.norlabex.httpClient.exceptions.ProcessingException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

public interface IAJAXRequestProcessor {

  void processRequest() throws ProcessingException;

  HttpServletRequest getRequest();

  HttpServletResponse getResponse();

  HttpSession getSession();

  IUniversalController getUniversalController();

  void canContinue();

  void releaseSession();

  long getStartTime();

  void setStartTime(long startTime);

  long getEventInteractionID();

  String getWindowID();
}

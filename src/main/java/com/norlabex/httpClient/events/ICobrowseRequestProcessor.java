/*
 * Contract for processing a cobrowse request and writing its initial page, with access to the
 * servlet request, response and session; CobrowseRequestProcessor implements it.
 */
package com.norlabex.httpClient.events;

import com.norlabex.httpClient.exceptions.ProcessingException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * This is the request processor for cobrowse clients
 */
public interface ICobrowseRequestProcessor {

    void processRequest() throws ProcessingException;

    void buildInitialPage();

    HttpServletRequest getRequest();

    HttpServletResponse getResponse();

    HttpSession getSession();
}

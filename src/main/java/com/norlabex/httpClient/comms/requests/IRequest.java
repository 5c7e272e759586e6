/*
 * Contract shared by the request handlers: deal with one servlet request by writing to or
 * redirecting the given response.
 */
package com.norlabex.httpClient.comms.requests;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface IRequest {
	public void processRequest(HttpServletRequest request, HttpServletResponse response);
}

/*
 * Handles a login request by passing the servlet request and response unchanged to the
 * AcceptorImplementation given at construction. It reads no headers itself.
 */
package com.norlabex.win.request;

import com.norlabex.win.AcceptorImplementation;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class LoginRequest implements IWinClientRequest {

	AcceptorImplementation implementation;

	public LoginRequest(AcceptorImplementation implementation) {
		super();
		this.implementation = implementation;
	}

	public void handleRequest(HttpServletRequest request, HttpServletResponse response) {
		implementation.handleRequest(request, response);
	}

}

package com.norlabex.win.request;

import com.norlabex.win.AcceptorImplementation;

import javax.servlet.http.HttpServletRequest;

/**
 * This interface specifies the implementation of a factory for Web Client
 * Requests.
 * 
 */
public interface IWinClientRequestFactory {

	/**
	 * This method instantiates a specific implementation of the
	 * WinClientRequest object based on what type of request is sent from the
	 * client.
	 * 
	 * @param request
	 *            the HTTP request object sent from Web client
	 * @param implementation
	 *            the implementation object that handles proper handling of the
	 *            request object
	 */
	public IWinClientRequest createRequest(HttpServletRequest request,
			AcceptorImplementation implementation);
}

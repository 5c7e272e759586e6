package com.norlabex.win.request;

import com.norlabex.win.AcceptorImplementation;

import javax.servlet.http.HttpServletRequest;

/**
 * 
 * An implementation of WinClientRequestFactory that creates the appropriate 
 * WinClientRequest based on the request type.
 * 
 */
public class WinClientRequestFactory implements IWinClientRequestFactory {
	
	
	

	/**
	 * This method instantiates a specific concrete implementation of the
	 * WinClientRequest object based on what type of request is sent from the
	 * client
	 * 
	 * @param request
	 *            the HTTP request object sent from Web client
	 * @param implementation
	 *            the implementation object that handles proper handling of the
	 *            request object
	 */
	
	public IWinClientRequest createRequest(HttpServletRequest request, AcceptorImplementation implementation){
		String requestType = request.getHeader(IWinClientRequest.REQUEST_TYPE);
		IWinClientRequest winClientRequest = null;

		if (IWinClientRequest.CHANGE_PASSWORD_REQUEST.equals(requestType)) {
			winClientRequest = new ChangePasswordRequest();
		} else {
			winClientRequest = new LoginRequest(implementation);
		}
		return winClientRequest;
	}

}

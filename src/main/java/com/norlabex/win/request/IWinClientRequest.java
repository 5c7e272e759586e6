package com.norlabex.win.request;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * IWinClientRequest specifies the implementation of request handling for the
 * Web client request. Different types of requests from the client are handled
 * in specific ways implementing this interface.
 * 
 */
public interface IWinClientRequest {

	public static final String REQUEST_TYPE = "Request";
	public static final String CHANGE_PASSWORD_REQUEST = "ChangePassword";
	public static final String LOGIN_REQUEST = "Login";
	public static final String RESULT = "Result";
	public static final String PASSWORD_CIPHER = "passCipher";
	public static final String SUPPLEMENTAL = "Supplemental";
	

	/**
	 * This method is used to handle a request sent from the Web client. The
	 * business logic of handling various kinds of request sent from the client
	 * is done inside this method.
	 * 
	 * @param request
	 *            the HTTP request object
	 * @param response
	 *            the HTTP response object
	 */
	public void handleRequest(HttpServletRequest request,
			HttpServletResponse response);

	
}

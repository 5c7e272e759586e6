/*
 * Command written to a held client-pull response; RESPONSE_TYPE names the header that carries the
 * command kind.
 */
package com.norlabex.httpClient.comms.clientPullAcceptor.responseType;

import java.io.IOException;

import javax.servlet.http.HttpServletResponse;

public interface IResponseType {
	
	public static final String RESPONSE_TYPE = "RESPONSE_TYPE";
	
	public void respond(HttpServletResponse response)
	throws IOException;
}

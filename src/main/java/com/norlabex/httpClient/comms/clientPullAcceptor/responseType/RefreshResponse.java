/*
 * Command asking the client to refresh: respond sets RESPONSE_TYPE to REFRESH_COMMAND, then
 * flushes and closes the stream, so the reply has that header and no body.
 */
package com.norlabex.httpClient.comms.clientPullAcceptor.responseType;

import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.http.HttpServletResponse;

public class RefreshResponse implements IResponseType {

	public static final String REFRESH_COMMAND = "REFRESH_COMMAND";
	
	public void respond(HttpServletResponse response) throws IOException {
		
		response.setHeader(
				IResponseType.RESPONSE_TYPE,
				RefreshResponse.REFRESH_COMMAND
				);
		
		OutputStream stream = response.getOutputStream();
		
		stream.flush();
		stream.close();
	}

}

/*
 * Ends a pending client pull by closing the response stream, with no RESPONSE_TYPE header and an
 * empty body.
 */
package com.norlabex.httpClient.comms.clientPullAcceptor.responseType;

import java.io.IOException;
import java.io.OutputStream;

import javax.servlet.http.HttpServletResponse;

public class CancelClientPullResponse implements IResponseType {

	public void respond(HttpServletResponse response) throws IOException {
		OutputStream stream = response.getOutputStream();
		stream.close();
	}

}

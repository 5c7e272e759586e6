package com.norlabex.httpClient.comms.httpExceptionHandler;

import com.norlabex.common.util.logging.ShipsLog;

import java.io.IOException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Answers a request of a kind the client cannot handle with 404 Not Found.
 */
public class NotFoundErrorHandler extends AbstractHttpExceptionHandler {

	public void processHttpException(HttpServletRequest request,
									 HttpServletResponse response) {
		try {
			response.sendError(HttpServletResponse.SC_NOT_FOUND);
		} catch (IOException ioe) {
			ShipsLog.out.asError(ioe);
		}
	}
}

package com.norlabex.httpClient.comms.httpExceptionHandler;

import com.norlabex.common.channel.http.AJAXServerErrorException;
import com.norlabex.common.channel.http.PageUnloadExpiryException;
import com.norlabex.common.channel.http.requestTranslator.UnsupportedRequestTypeException;
import com.norlabex.common.comms.ServerBusyException;

/**
 * HttpExceptionHandlerFactory is a simple Factory for creating
 * HTTP exception handlers. The exception handler provides
 * feedback from the Server-side to the Client-side.
 */
public class HttpExceptionHandlerFactory {

	/**
	 * Simple factory for determining the
	 * appropriate error handler to reply
	 * with, given the following exception.
	 * 
	 * @param e The Exception encountered
	 * @return AbstractHttpExceptionHandler
	 */
	public AbstractHttpExceptionHandler createExceptionHandler(Exception e) {
		
		// Checks use instanceof, so subclasses match too, and the first matching check wins.
		if (e instanceof ServerBusyException) {
			return new ServerBusyErrorHandler(e);
		}

		if (e instanceof UnsupportedRequestTypeException) {
			return new NotFoundErrorHandler();
		}
		
		// Every IllegalStateException, whatever its source, is treated as an expired session.
		if (e instanceof IllegalStateException) {
			return new ExpiredErrorHandler();
		}

		if ( e instanceof PageUnloadExpiryException) {
			return new PageUnloadExpiryErrorHandler();
		}

		if ( e instanceof AJAXServerErrorException) {
			return new AJAXServerErrorHandler();
		}
		
		// Anything else, including a null exception, gets the general handler.
		return new GeneralErrorHandler();
	}
}

/*
 * Unchecked exception carrying the error text that ErrorReporter extracts from a response line.
 */
package com.norlabex.services.batchStarter;

public class ProcessResultErrorException extends RuntimeException {

	public ProcessResultErrorException(String message) {
		super(message);
	}

	private static final long serialVersionUID = 2406997658204972290L;

}

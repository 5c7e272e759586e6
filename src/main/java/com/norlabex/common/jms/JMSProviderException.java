package com.norlabex.common.jms;

/**
 * A JMS provider cannot carry out an operation.
 */
public class JMSProviderException extends Exception {

	private static final long serialVersionUID = 1L;

	public JMSProviderException(String message) {
		super(message);
	}

	public JMSProviderException(String message, Throwable cause) {
		super(message, cause);
	}
}

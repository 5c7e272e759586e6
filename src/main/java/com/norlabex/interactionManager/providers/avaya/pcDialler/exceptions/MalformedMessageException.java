/*
 * Exception that carries the text of a message that could not be parsed, readable again through
 * getMalformedMessage.
 */
package com.norlabex.interactionManager.providers.avaya.pcDialler.exceptions;

public class MalformedMessageException extends Exception {

	private static final long serialVersionUID = 1153069552173725609L;
	
	private final String originalMessage;

	public MalformedMessageException(String originalMessage) {
		this.originalMessage = originalMessage;
	}

	public String getMalformedMessage() {
		return originalMessage;
	}
}

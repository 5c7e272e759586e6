/*
 * Builds a command whose one segment field is the given message text, or wraps received bytes;
 * accept passes this instance to the visitor.
 */
package com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.system;

import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.AbstractAvayaPCMessage;
import com.norlabex.interactionManager.providers.avaya.pcDialler.operations.IAvayaPCVisitor;

public class SendMessage extends AbstractAvayaPCMessage {

	private static final String KEYWORD = "AGTSendMessage";
	private static final String TYPE = "C";
	private static final int NUM_SEGMENTS = 1;

	private String theMessage;
	
	public SendMessage(String message) {
		
		super(KEYWORD, TYPE, NUM_SEGMENTS);

		this.theMessage = message;
		
	}
	
	public SendMessage(byte[] rawMessage) {
		
		super(rawMessage);
		
	}

	public void marshal() {
		
		super.marshal();
															
		// theMessage is the only value added, which matches the NUM_SEGMENTS of 1; it is null for
		// an instance made from raw bytes.
		addSegmentFieldValue(theMessage);
		
		finaliseMarshalling();
		
	}
	
	public boolean accept(IAvayaPCVisitor operation) {
		
		return operation.handle(this);
	}

}

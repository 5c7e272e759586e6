/*
 * Builds the AGTLogIoStart command with no segment fields, or wraps received bytes; marshal frames
 * it and accept sends this instance to the visitor's handle overload.
 */
package com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.system;

import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.AbstractAvayaPCMessage;
import com.norlabex.interactionManager.providers.avaya.pcDialler.operations.IAvayaPCVisitor;

public class LogIoStart extends AbstractAvayaPCMessage {

	private static final String KEYWORD = "AGTLogIoStart";
	private static final String TYPE = "C";
	private static final int NUM_SEGMENTS = 0;
	
	
	public LogIoStart() {
		
		super(KEYWORD, TYPE, NUM_SEGMENTS);
		
	}
	
	public LogIoStart(byte[] rawMessage) {
		
		super(rawMessage);
		
	}

	public void marshal() {
		
		// With zero segments, finaliseMarshalling follows the superclass step with nothing added
		// in between.
		super.marshal();
															
		finaliseMarshalling();
		
	}
	
	public boolean accept(IAvayaPCVisitor operation) {
		
		return operation.handle(this);
	}

}

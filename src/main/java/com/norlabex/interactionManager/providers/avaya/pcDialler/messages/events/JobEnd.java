/*
 * Represents an AGTJobEnd message of type C with zero segments. It is created either as a new
 * message or from received raw bytes, and accept passes it to the matching handle overload of the
 * visitor.
 */
package com.norlabex.interactionManager.providers.avaya.pcDialler.messages.events;

import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.AbstractAvayaPCMessage;
import com.norlabex.interactionManager.providers.avaya.pcDialler.operations.IAvayaPCVisitor;

public class JobEnd extends AbstractAvayaPCMessage {
	private static final String KEYWORD = "AGTJobEnd";
	private static final String TYPE = "C";
	private static final int NUM_SEGMENTS = 0;
	
	public JobEnd() {
		super(KEYWORD, TYPE, NUM_SEGMENTS);			
	}
	
	public JobEnd(byte[] rawMessage) {
		super(rawMessage);
	}

	@Override
	public boolean accept(IAvayaPCVisitor operation) {
		return operation.handle(this);
	}
}

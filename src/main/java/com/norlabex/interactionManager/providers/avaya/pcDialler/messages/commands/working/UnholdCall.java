/*
 * Builds an AGTUnholdCall command of type C with zero segments, or wraps a received raw message.
 * The marshal method adds no fields, and accept passes the message to the visitor's handle
 * overload for this type.
 */
package com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.working;

import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.AbstractAvayaPCMessage;
import com.norlabex.interactionManager.providers.avaya.pcDialler.operations.IAvayaPCVisitor;

public class UnholdCall extends AbstractAvayaPCMessage {
	private static final String KEYWORD = "AGTUnholdCall";
	private static final String TYPE = "C";
	private static final int NUM_SEGMENTS = 0;
	
	public UnholdCall() {
		super(KEYWORD, TYPE, NUM_SEGMENTS);			
	}
	
	public UnholdCall(byte[] rawMessage) {
		super(rawMessage);
	}
	
	@Override
	public void marshal() {
		// With no segments, marshalling is just the base step followed directly by finalisation.
		super.marshal();
		finaliseMarshalling();
	}

	@Override
	public boolean accept(IAvayaPCVisitor operation) {
		return operation.handle(this);
	}
}

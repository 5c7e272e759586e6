/*
 * Builds the echo-off command, which has no segment fields, or wraps received bytes for unmarshal;
 * accept forwards this instance to the visitor's matching handle method.
 */
package com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.system;

import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.AbstractAvayaPCMessage;
import com.norlabex.interactionManager.providers.avaya.pcDialler.operations.IAvayaPCVisitor;

public class EchoOff extends AbstractAvayaPCMessage {

	private static final String KEYWORD = "AGTEchoOff";
	private static final String TYPE = "C";
	private static final int NUM_SEGMENTS = 0;
	
	public EchoOff() {
		
		super(KEYWORD, TYPE, NUM_SEGMENTS);
		
	}
	
	public EchoOff(byte[] rawMessage) {
		
		super(rawMessage);
		
	}

	public void marshal() {
		
		// The superclass marshal runs first and finaliseMarshalling runs last; with zero segments
		// no values go between them.
		super.marshal();
															
		finaliseMarshalling();
		
	}
	
	public void unmarshal() {
		
		super.unmarshal();
		
	}

	public boolean accept(IAvayaPCVisitor operation) {
		
		return operation.handle(this);
	}

}

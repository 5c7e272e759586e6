/*
 * Wraps an AGTHeadsetConnBroken message of type C with one segment. It can be built from received
 * raw bytes or created as a new message through the no-argument constructor. It adds no fields of
 * its own and dispatches to the visitor through accept.
 */
package com.norlabex.interactionManager.providers.avaya.pcDialler.messages.events;

import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.AbstractAvayaPCMessage;
import com.norlabex.interactionManager.providers.avaya.pcDialler.operations.IAvayaPCVisitor;

public class HeadsetConnBroken extends AbstractAvayaPCMessage {
	private static final String KEYWORD = "AGTHeadsetConnBroken";
	private static final String TYPE = "C";
	private static final int NUM_SEGMENTS = 1;	
	
	public HeadsetConnBroken(byte[] rawMessage) {
		super(rawMessage);
	}
	
	public HeadsetConnBroken() {
		super(KEYWORD, TYPE, NUM_SEGMENTS);			
	}

	@Override
	public boolean accept(IAvayaPCVisitor operation) {
		return operation.handle(this);
	}	

}

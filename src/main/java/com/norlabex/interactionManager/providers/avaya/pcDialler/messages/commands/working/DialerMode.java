/*
 * Builds a command with no fields: marshal lets the base class start the message and then
 * finalises it at once, with nothing added in between. unmarshal only defers to the base class,
 * and accept hands the message to the visitor's handle overload for this type.
 */
package com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.working;

import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.AbstractAvayaPCMessage;
import com.norlabex.interactionManager.providers.avaya.pcDialler.operations.IAvayaPCVisitor;

public class DialerMode extends AbstractAvayaPCMessage{
	private static final String KEYWORD = "AGTDialerMode";
	private static final String TYPE = "C";
	private static final int NUM_SEGMENTS = 0;
	
	public DialerMode(){
		super(KEYWORD, TYPE, NUM_SEGMENTS);
	}

	public DialerMode(byte[] rawMessage){
		super(rawMessage);
	}
	
	public void marshal(){
		super.marshal();
		finaliseMarshalling();
	}

	public void unmarshal(){
		super.unmarshal();
	}
	
	public boolean accept (IAvayaPCVisitor operation){
		return operation.handle(this);
	}
}

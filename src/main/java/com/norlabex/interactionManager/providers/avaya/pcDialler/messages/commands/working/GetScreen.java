/*
 * Builds a command with no fields, so marshal goes directly from the base class start to
 * finalisation. unmarshal reads no values of its own and leaves parsing to the base class. accept
 * hands the message to the visitor's matching handle overload.
 */
package com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.working;

import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.AbstractAvayaPCMessage;
import com.norlabex.interactionManager.providers.avaya.pcDialler.operations.IAvayaPCVisitor;

public class GetScreen extends AbstractAvayaPCMessage{
	private static final String KEYWORD = "AGTGetScreen";
	private static final String TYPE = "C";
	private static final int NUM_SEGMENTS = 0;
	
	public GetScreen(){
		super(KEYWORD, TYPE, NUM_SEGMENTS);
	}
	
	public GetScreen(byte[] rawMessage){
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

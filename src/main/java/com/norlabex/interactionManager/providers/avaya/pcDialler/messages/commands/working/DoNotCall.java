/*
 * Builds a field-free command whose marshal goes straight from the base class start to
 * finalisation. No unmarshal is declared here, so parsing from bytes uses the inherited one.
 * accept routes the message to the visitor's matching handle overload and returns its result.
 */
package com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.working;

import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.AbstractAvayaPCMessage;
import com.norlabex.interactionManager.providers.avaya.pcDialler.operations.IAvayaPCVisitor;

public class DoNotCall extends AbstractAvayaPCMessage{
	private static final String KEYWORD = "AGTDoNotCall";
	private static final String TYPE = "C";
	private static final int NUM_SEGMENTS = 0;
	
	public DoNotCall(){
		super(KEYWORD, TYPE, NUM_SEGMENTS);
	}
	
	public DoNotCall(byte[] rawMessage){
		super(rawMessage);
	}
	
	public void marshal(){
		super.marshal();
		finaliseMarshalling();
	}

	public boolean accept (IAvayaPCVisitor operation){
		return operation.handle(this);
	}
}

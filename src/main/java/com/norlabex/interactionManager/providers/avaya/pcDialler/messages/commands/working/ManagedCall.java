/*
 * Builds a field-free command and picks up a call status when a reply is parsed. marshal adds
 * nothing between the base class start and finalisation. accept dispatches to the visitor.
 */
package com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.working;

import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.AbstractAvayaPCMessage;
import com.norlabex.interactionManager.providers.avaya.pcDialler.operations.IAvayaPCVisitor;

public class ManagedCall extends AbstractAvayaPCMessage{
	private static final String KEYWORD = "AGTManagedCall";
	private static final String TYPE = "C";
	private static final int NUM_SEGMENTS = 0;
	
	private String callStatus;
	
	public ManagedCall() {
		super(KEYWORD, TYPE, NUM_SEGMENTS);
	}
	
	public ManagedCall(byte[] rawMessage){
		super(rawMessage);
	}
	
	public void marshal(){
		super.marshal();
		finaliseMarshalling();
	}

	public void unmarshal(){
		super.unmarshal();
		// Only a data message has its status read; for any other message callStatus stays null, so
		// callers of getCallStatus must allow for null.
		if (isDataMessage()){
			callStatus = getNextSegmentFieldValue();
		}
	}

	public String getCallStatus() {
		return callStatus;
	}
	
	public boolean accept (IAvayaPCVisitor operation){
		return operation.handle(this);
	}
}

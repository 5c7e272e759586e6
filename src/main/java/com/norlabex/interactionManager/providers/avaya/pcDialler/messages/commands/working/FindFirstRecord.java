/*
 * Builds a command that carries one key value as its single segment field, which marshal adds
 * between the base class start and finalisation. A message built from bytes leaves keyValue null,
 * since unmarshal reads nothing beyond the base class. accept dispatches to the visitor's overload
 * for this type.
 */
package com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.working;

import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.AbstractAvayaPCMessage;
import com.norlabex.interactionManager.providers.avaya.pcDialler.operations.IAvayaPCVisitor;

public class FindFirstRecord extends AbstractAvayaPCMessage{
	private static final String KEYWORD = "AGTFindFirstRecord";
	private static final String TYPE = "C";
	private static final int NUM_SEGMENTS = 1;
	
	private String keyValue;
	
	public FindFirstRecord(String keyValue){
		super(KEYWORD, TYPE, NUM_SEGMENTS);
		this.keyValue = keyValue;
	}
	
	public FindFirstRecord(byte[] rawMessage){
		super(rawMessage);
	}
	
	public void marshal(){
		super.marshal();
		addSegmentFieldValue(keyValue);
		finaliseMarshalling();
	}

	public void unmarshal(){
		super.unmarshal();
	}
	
	public boolean accept (IAvayaPCVisitor operation){
		return operation.handle(this);
	}
}

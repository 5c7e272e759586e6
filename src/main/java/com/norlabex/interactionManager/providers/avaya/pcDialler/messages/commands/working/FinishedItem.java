/*
 * Builds the command that carries a completion code as its one segment field, which marshal adds
 * between the base class start and finalisation. Only the String constructor sets compCode,
 * because parsing from bytes reads nothing beyond the base class. accept passes the message to the
 * visitor.
 */
package com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.working;

import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.AbstractAvayaPCMessage;
import com.norlabex.interactionManager.providers.avaya.pcDialler.operations.IAvayaPCVisitor;

public class FinishedItem extends AbstractAvayaPCMessage{
	private static final String KEYWORD = "AGTFinishedItem";
	private static final String TYPE = "C";
	private static final int NUM_SEGMENTS = 1;
	
	private String compCode;
	
	public FinishedItem(String compCode){
		super(KEYWORD, TYPE, NUM_SEGMENTS);
		this.compCode = compCode;
	}
	
	public FinishedItem(byte[] rawMessage){
		super(rawMessage);
	}
	
	public void marshal(){
		super.marshal();
		addSegmentFieldValue(compCode);
		finaliseMarshalling();
	}

	public void unmarshal(){
		super.unmarshal();
	}
	
	public boolean accept (IAvayaPCVisitor operation){
		return operation.handle(this);
	}
}

/*
 * Builds the command that sends a given phone number and parses the value its reply returns.
 * marshal sends phoneNumber as the only segment field. unmarshal stores the first segment value in
 * data.
 */
package com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.working;

import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.AbstractAvayaPCMessage;
import com.norlabex.interactionManager.providers.avaya.pcDialler.operations.IAvayaPCVisitor;

public class ManualCall extends AbstractAvayaPCMessage{
	private static final String KEYWORD = "AGTManualCall";
	private static final String TYPE = "C";
	private static final int NUM_SEGMENTS = 1;
	
	private String phoneNumber;
	private String data;
	
	public ManualCall(String phoneNumber){
		super(KEYWORD, TYPE, NUM_SEGMENTS);
		this.phoneNumber = phoneNumber;
	}
	
	public ManualCall(byte[] rawMessage){
		super(rawMessage);
	}
	
	public void marshal(){
		super.marshal();
		addSegmentFieldValue(phoneNumber);
		finaliseMarshalling();
	}
	
	public boolean accept (IAvayaPCVisitor operation){
		return operation.handle(this);
	}

	public void unmarshal(){
		super.unmarshal();
		// The value is read whatever the message type. A message built from bytes never sets
		// phoneNumber.
		data = getNextSegmentFieldValue();
	}

	public String getData() {
		return data;
	}
}

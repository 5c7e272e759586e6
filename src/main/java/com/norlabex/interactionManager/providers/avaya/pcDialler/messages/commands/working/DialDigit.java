/*
 * Builds a one-field command that carries a single digit string. marshal starts the message in the
 * base class, adds the digit as its only segment value and then finalises. A message built from
 * raw bytes leaves digit null, since unmarshal reads nothing beyond the base class.
 */
package com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.working;

import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.AbstractAvayaPCMessage;
import com.norlabex.interactionManager.providers.avaya.pcDialler.operations.IAvayaPCVisitor;

public class DialDigit extends AbstractAvayaPCMessage{
	private static final String KEYWORD = "AGTDialDigit";
	private static final String TYPE = "C";
	private static final int NUM_SEGMENTS = 1;
	
	private String digit;
	
	public DialDigit(String digit){
		super(KEYWORD, TYPE, NUM_SEGMENTS);
		this.digit = digit;
	}
	
	public DialDigit(byte[] rawMessage){
		super(rawMessage);
	}
	
	public void marshal(){
		super.marshal();
		addSegmentFieldValue(digit);
		finaliseMarshalling();
	}

	public void unmarshal(){
		super.unmarshal();
	}

	public String getDigit() {
		return digit;
	}
	
	/**
	 * Overload resolution on this static type selects the visitor's DialDigit handler, and its
	 * result is returned unchanged.
	 */
	public boolean accept (IAvayaPCVisitor operation){
		return operation.handle(this);
	}
}

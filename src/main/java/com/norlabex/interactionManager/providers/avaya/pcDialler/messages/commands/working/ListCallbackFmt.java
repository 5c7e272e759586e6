/*
 * Builds a field-free command whose reply carries a format and a count of phone numbers. marshal
 * adds nothing before finalising, and unmarshal reads the two values in turn into the fields
 * behind the getters.
 */
package com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.working;

import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.AbstractAvayaPCMessage;
import com.norlabex.interactionManager.providers.avaya.pcDialler.operations.IAvayaPCVisitor;

public class ListCallbackFmt extends AbstractAvayaPCMessage{
	private static final String KEYWORD = "AGTListCallbackFmt";
	private static final String TYPE = "C";
	private static final int NUM_SEGMENTS = 0;
	
	private String format;
	private String numberOfPhoneNumbers;
	
	public ListCallbackFmt(){
		super(KEYWORD, TYPE, NUM_SEGMENTS);
	}
	
	public ListCallbackFmt(byte[] rawMessage){
		super(rawMessage);
	}
	
	public void marshal(){
		super.marshal();
		finaliseMarshalling();
	}

	public void unmarshal(){
		super.unmarshal();
		// The first value read becomes format and the second numberOfPhoneNumbers, so the reply's
		// field order decides which is which. The count stays a String and is not parsed into a
		// number here.
		format = getNextSegmentFieldValue();
		numberOfPhoneNumbers = getNextSegmentFieldValue();
	}

	public String getFormat() {
		return format;
	}

	public String getNumberOfPhoneNumbers() {
		return numberOfPhoneNumbers;
	}
	
	public boolean accept (IAvayaPCVisitor operation){
		return operation.handle(this);
	}
}

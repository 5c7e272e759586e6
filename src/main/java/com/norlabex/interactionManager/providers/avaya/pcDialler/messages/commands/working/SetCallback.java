/*
 * Builds an outgoing AGTSetCallback command of type C with up to five fields, or wraps a received
 * raw message. The constructor records which values were supplied and sets the segment count to
 * match before marshal writes them.
 */
package com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.working;

import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.AbstractAvayaPCMessage;
import com.norlabex.interactionManager.providers.avaya.pcDialler.operations.IAvayaPCVisitor;

public class SetCallback extends AbstractAvayaPCMessage {
	private static final String KEYWORD = "AGTSetCallback";
	private static final String TYPE = "C";
	private static final int NUM_SEGMENTS = 5;
	
	private String date;
	private String time;
	private String phoneIndex;
	private String recallName;
	private String recallNumber;	
	
	public SetCallback(String date, String time, String phoneIndex, String recallName, String recallNumber) {
		super(KEYWORD, TYPE, NUM_SEGMENTS);
		// Counts the non-null arguments and replaces the default of five segments; for example,
		// passing only a date and a time gives setNumSegments(2).
		int numSegments = 0;
		if (date != null) {
			this.date = date;							
			numSegments++;
		}
		if (time != null) {
			this.time = time;							
			numSegments++;
		}
		if (phoneIndex != null) {
			this.phoneIndex = phoneIndex;							
			numSegments++;
		}
		if (recallName != null) {
			this.recallName = recallName;							
			numSegments++;
		}
		if (recallNumber != null) {
			this.recallNumber = recallNumber;							
			numSegments++;
		}
		setNumSegments(numSegments);
	}
	public SetCallback(byte[] rawMessage)
	{
		super(rawMessage);
	}
	
	@Override
	public void marshal() {
		// The base marshal runs first and finaliseMarshalling runs last, with the five values
		// added between them in this fixed order: date, time, phone index, recall name, recall
		// number.
		super.marshal();
		addSegmentFieldValue(date);
		addSegmentFieldValue(time);
		addSegmentFieldValue(phoneIndex);
		addSegmentFieldValue(recallName);
		addSegmentFieldValue(recallNumber);
		finaliseMarshalling();
	}

	@Override
	public boolean accept(IAvayaPCVisitor operation) {
		return operation.handle(this);
	}	

}

/*
 * Builds the command that sets a work class, sent as one segment field that holds a class id; the
 * public constants hold the single-letter codes a caller can pass.
 */
package com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.system;

import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.AbstractAvayaPCMessage;
import com.norlabex.interactionManager.providers.avaya.pcDialler.operations.IAvayaPCVisitor;

public class SetWorkClass extends AbstractAvayaPCMessage {

	//I -Inbound Only
	//O -Outbound Only
	//B -Blend
	//P -Person to Person
	//M -Managed
	public static final String CODE_ID_INBOUND = "I";
	public static final String CODE_ID_OUTBOUND = "O";
	public static final String CODE_ID_BLEND = "B";
	public static final String CODE_ID_PERSON_TO_PERSON = "P";
	public static final String CODE_ID_MANAGED = "M";
	
	private static final String KEYWORD = "AGTSetWorkClass";
	private static final String TYPE = "C";
	private static final int NUM_SEGMENTS = 1;

	private String classId;
	
	/**
	 * classId is stored exactly as given and is not checked against the codes above.
	 */
	public SetWorkClass(String classId) {
		
		super(KEYWORD, TYPE, NUM_SEGMENTS);

		this.classId = classId;
		
	}
	
	public SetWorkClass(byte[] rawMessage) {
		
		super(rawMessage);
		
	}

	public void marshal() {
		
		super.marshal();
															
		// The single class id value matches the NUM_SEGMENTS of 1 and is null for an instance
		// built from raw bytes.
		addSegmentFieldValue(classId);
		
		finaliseMarshalling();
		
	}
	
	public boolean accept(IAvayaPCVisitor operation) {
		
		return operation.handle(this);
	}

}

/*
 * Builds an outgoing AGTUpdateField command of type C with three fields: a list type, a field name
 * and a new value. It can also wrap a received raw message. The marshal method writes the fields
 * in order, and getters expose the name and the value.
 */
package com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.working;

import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.AbstractAvayaPCMessage;
import com.norlabex.interactionManager.providers.avaya.pcDialler.operations.IAvayaPCVisitor;

public class UpdateField extends AbstractAvayaPCMessage {
	private static final String KEYWORD = "AGTUpdateField";
	private static final String TYPE = "C";
	private static final int NUM_SEGMENTS = 3;
	
	private String listType;
	private String fieldName;
	private String newValue;
	
	public UpdateField(String listType, String fieldName, String newValue) {
		super(KEYWORD, TYPE, NUM_SEGMENTS);
		this.listType = listType;
		this.fieldName = fieldName;
		this.newValue = newValue;
	}
	
	public UpdateField(byte[] rawMessage)
	{
		super(rawMessage);
	}
	
	@Override
	public void marshal() {
		super.marshal();
		// The field order list type, field name, new value matches the three segments declared in
		// NUM_SEGMENTS.
		addSegmentFieldValue(listType);
		addSegmentFieldValue(fieldName);
		addSegmentFieldValue(newValue);
		finaliseMarshalling();
	}
	
	/**
	 * These values are set only by the String constructor; an instance built from raw bytes
	 * returns null here.
	 */
	public String getFieldName() {
		return this.fieldName;
	}
	
	public String getNewValue() {
		return this.newValue;
	}

	@Override
	public boolean accept(IAvayaPCVisitor operation) {
		return operation.handle(this);
	}

}

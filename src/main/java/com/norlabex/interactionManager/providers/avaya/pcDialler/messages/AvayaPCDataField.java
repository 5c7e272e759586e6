/*
 * Immutable record of one data field, built by createDataFieldObj from a comma-separated record
 * with name, type, length and value.
 */
package com.norlabex.interactionManager.providers.avaya.pcDialler.messages;

public class AvayaPCDataField {

	private final String fieldName;
	private final String fieldType;
	private final int fieldLength;
	private final String fieldValue;
	
	public AvayaPCDataField(String fieldName, String fieldType,
			int fieldLength, String fieldValue) {
		super();
		this.fieldName = fieldName;
		this.fieldType = fieldType;
		this.fieldLength = fieldLength;
		this.fieldValue = fieldValue;
	}
	
	public String getFieldName() {
		return fieldName;
	}
	public String getFieldType() {
		return fieldType;
	}
	public int getFieldLength() {
		return fieldLength;
	}
	public String getFieldValue() {
		return fieldValue;
	}
		
}

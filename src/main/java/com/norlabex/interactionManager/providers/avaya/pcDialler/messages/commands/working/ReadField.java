/*
 * Builds a command that names a list type and a field, and turns the reply's values into
 * AvayaPCDataField objects. marshal sends listType then fieldName. For data messages only,
 * unmarshal passes every remaining segment value through createDataFieldObj into dataFields, which
 * getDataFields exposes.
 */
package com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.working;

import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.AbstractAvayaPCMessage;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.AvayaPCDataField;
import com.norlabex.interactionManager.providers.avaya.pcDialler.operations.IAvayaPCVisitor;

import java.util.ArrayList;
import java.util.List;

public class ReadField extends AbstractAvayaPCMessage{
	private static final String KEYWORD = "AGTReadField";
	private static final String TYPE = "C";
	private static final int NUM_SEGMENTS = 2;

	private String listType;
	private String fieldName;
	/**
	 * Starts empty, so a reply that is not a data message leaves an empty list rather than null.
	 */
	private List<AvayaPCDataField> dataFields = new ArrayList<AvayaPCDataField>();
					
	public ReadField(String listType, String fieldName){
		super(KEYWORD, TYPE, NUM_SEGMENTS);
		
		this.listType = listType;
		this.fieldName = fieldName;
	}
	
	public ReadField(byte[] rawMessage){
		super(rawMessage);
	}

	public void marshal(){
		super.marshal();
		// listType goes before fieldName, so swapping these calls changes the field order of the
		// command.
		addSegmentFieldValue(listType);
		addSegmentFieldValue(fieldName);
		finaliseMarshalling();
	}
	
	public void unmarshal(){
		super.unmarshal();
		if (isDataMessage()){
			unmarshalDataFields();
		}
	}
	
	/**
	 * Returns the live list rather than a copy.
	 */
	public List<AvayaPCDataField> getDataFields(){
		return dataFields;
	}

	private void unmarshalDataFields(){
		// Loops until getNextSegmentFieldValue yields null. Three values in the reply give three
		// entries, kept in the order received.
		String dataField = getNextSegmentFieldValue();
		while (dataField != null){
			dataFields.add(createDataFieldObj(dataField, true));
			dataField = getNextSegmentFieldValue();
		}
	}
	
	public boolean accept (IAvayaPCVisitor operation){
		return operation.handle(this);
	}
}

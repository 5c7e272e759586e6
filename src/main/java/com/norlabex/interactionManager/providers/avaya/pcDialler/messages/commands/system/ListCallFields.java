/*
 * Sends a request that names a call list and, when the reply is a data message, turns each
 * returned segment field into a data field object. marshal writes the list name as the one field,
 * and unmarshal fills dataFieldList, which getDataFieldList returns as the same list instance.
 */
package com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.system;

import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.AbstractAvayaPCMessage;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.AvayaPCDataField;
import com.norlabex.interactionManager.providers.avaya.pcDialler.operations.IAvayaPCVisitor;

import java.util.ArrayList;
import java.util.List;

public class ListCallFields extends AbstractAvayaPCMessage {

	private static final String KEYWORD = "AGTListCallFields";
	private static final String TYPE = "C";
	private static final int NUM_SEGMENTS = 1;

	private String listName;
	private List <AvayaPCDataField> dataFieldList = new ArrayList<AvayaPCDataField>();
	
	public ListCallFields(String listName) {
		
		super(KEYWORD, TYPE, NUM_SEGMENTS);

		this.listName = listName;
		
	}
	
	public ListCallFields(byte[] rawMessage) {
		
		super(rawMessage);
		
	}

	public void marshal() {
		
		super.marshal();
		
		// A null name is replaced by an empty string, so a value is always passed for the one
		// declared segment.
		if(listName == null)
			listName = ""; 
		
		addSegmentFieldValue(listName);
		
		finaliseMarshalling();
		
	}
	
	public void unmarshal() {
		
		super.unmarshal();
		if(isDataMessage()){
			unmarshalDataFields();
		}
	}
	
	public List <AvayaPCDataField> getDataFieldList(){
		return dataFieldList;
	}
	private void unmarshalDataFields(){
		
		
		// Fields are read until getNextSegmentFieldValue returns null, and each one is built with
		// Boolean.FALSE as its second argument.
		String dataField = getNextSegmentFieldValue();
		
		while(dataField != null){
			dataFieldList.add(createDataFieldObj(dataField, Boolean.FALSE));
			dataField = getNextSegmentFieldValue();
		}
		
	}

	public boolean accept(IAvayaPCVisitor operation) {
		
		return operation.handle(this);
	}
}

/*
 * Sends a key listing request with no segment fields and, on a data reply, builds one key field
 * object for each expected field into keyFields.
 */
package com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.system;

import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.AbstractAvayaPCMessage;
import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.AvayaPCKeyField;
import com.norlabex.interactionManager.providers.avaya.pcDialler.operations.IAvayaPCVisitor;

import java.util.ArrayList;
import java.util.List;

public class ListKeys extends AbstractAvayaPCMessage {

	private static final String KEYWORD = "AGTListKeys";
	private static final String TYPE = "C";
	private static final int NUM_SEGMENTS = 0;

	/**
	 * This package-private list is filled only by unmarshalKeyFields, in the order the fields are
	 * read, and stays empty for a reply that is not a data message.
	 */
	List <AvayaPCKeyField> keyFields= new ArrayList<AvayaPCKeyField>();
	public ListKeys() {
		
		super(KEYWORD, TYPE, NUM_SEGMENTS);
		
	}
	
	public ListKeys(byte[] rawMessage) {
		
		super(rawMessage);
		
	}

	public void marshal() {
		
		super.marshal();
															
		finaliseMarshalling();
		
	}
	
	public void unmarshal() {
		
		super.unmarshal();
		
		if(isDataMessage()){
			unmarshalKeyFields();
		}
	}
	private void unmarshalKeyFields(){
		
		// The loop count comes from the segment count, not from a null check; for example, a
		// message that reports 5 segments gives 5 - 2 = 3 key field reads.
		int numKeyFields = getNumSegments() - 2;
		
		for(int i = 0; i < numKeyFields; i ++){
			String keyField = getNextSegmentFieldValue();
			keyFields.add(createKeyFieldObj(keyField));
		}
		
	}

	public boolean accept(IAvayaPCVisitor operation) {
		
		return operation.handle(this);
	}

}

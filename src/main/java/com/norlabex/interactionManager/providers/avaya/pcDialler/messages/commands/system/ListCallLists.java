/*
 * Requests call list names without sending any segment fields; when unmarshal sees a data message,
 * it appends every segment field value it reads to listNames, which getListNames returns.
 */
package com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.system;

import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.AbstractAvayaPCMessage;
import com.norlabex.interactionManager.providers.avaya.pcDialler.operations.IAvayaPCVisitor;

import java.util.ArrayList;
import java.util.List;

public class ListCallLists extends AbstractAvayaPCMessage {

	private static final String KEYWORD = "AGTListCallLists";
	private static final String TYPE = "C";
	private static final int NUM_SEGMENTS = 0;
	/**
	 * This package-private list is filled only by unmarshal and stays empty for a reply that is
	 * not a data message.
	 */
	List <String> listNames = new ArrayList<String>();
	
	public ListCallLists() {
		
		super(KEYWORD, TYPE, NUM_SEGMENTS);
		
	}
	
	public ListCallLists(byte[] rawMessage) {
		
		super(rawMessage);
		
	}

	public void marshal() {
		
		super.marshal();
															
		finaliseMarshalling();
		
	}
	
	public void unmarshal() {
		
		super.unmarshal();
		if(isDataMessage()){
			unmarshalListNames();
		}
	}
	
	public List <String> getListNames(){
		return listNames;
	}
	
	private void unmarshalListNames(){
		String listName = getNextSegmentFieldValue();
		
		// A null value ends the loop, so if the first read returns null the list stays empty.
		while(listName != null){
			listNames.add(listName);
			listName = getNextSegmentFieldValue();
		}
	}
	
	public boolean accept(IAvayaPCVisitor operation) {
		
		return operation.handle(this);
	}

}

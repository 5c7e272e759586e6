/*
 * Builds the next-record command and collects the values its reply carries. marshal sends sNext as
 * the one segment field. unmarshal reads every remaining segment value into returnValues.
 */
package com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.working;

import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.AbstractAvayaPCMessage;
import com.norlabex.interactionManager.providers.avaya.pcDialler.operations.IAvayaPCVisitor;

import java.util.ArrayList;
import java.util.List;

public class FindNextRecord extends AbstractAvayaPCMessage{
	private static final String KEYWORD = "AGTFindNextRecord";
	private static final String TYPE = "C";
	private static final int NUM_SEGMENTS = 1;

	private String sNext;
	/**
	 * Starts empty, so the getter never returns null; unmarshal adds only Strings to it.
	 */
	private List returnValues = new ArrayList();
	
	public FindNextRecord(String sNext){
		super(KEYWORD, TYPE, NUM_SEGMENTS);
		this.sNext = sNext;
	}
	
	public FindNextRecord(byte[] rawMessage){
		super(rawMessage);
	}

	public void marshal(){
		super.marshal();
		addSegmentFieldValue(sNext);
		finaliseMarshalling();
	}

	public void unmarshal(){
		super.unmarshal();
		// Stops when getNextSegmentFieldValue yields null. A reply holding "A" then "B" leaves
		// ["A", "B"], and one with no values leaves the list empty.
		String currentReturnValue = getNextSegmentFieldValue();
		while (currentReturnValue != null){
			returnValues.add(currentReturnValue);
			currentReturnValue = getNextSegmentFieldValue();
		}
	}
	
	public boolean accept (IAvayaPCVisitor operation){
		return operation.handle(this);
	}

	/**
	 * Returns the field itself rather than a copy, so a caller's changes show up in this message.
	 */
	public List getReturnValues(){
		return returnValues;
	}
}

/*
 * Builds a command whose one segment field is a file name, or wraps received bytes for unmarshal;
 * accept hands this instance to the visitor.
 */
package com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.system;

import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.AbstractAvayaPCMessage;
import com.norlabex.interactionManager.providers.avaya.pcDialler.operations.IAvayaPCVisitor;

public class DumpData extends AbstractAvayaPCMessage {

	private static final String KEYWORD = "AGTDumpData";
	private static final String TYPE = "C";
	private static final int NUM_SEGMENTS = 1;

	private String fileName;
	
	/**
	 * The argument named firstName is stored as fileName and becomes the single value that marshal
	 * sends.
	 */
	public DumpData(String firstName) {
		
		super(KEYWORD, TYPE, NUM_SEGMENTS);

		this.fileName = firstName;
		
	}
	
	public DumpData(byte[] rawMessage) {
		
		// An instance built this way keeps fileName null, because unmarshal reads no fields.
		super(rawMessage);
		
	}

	public void marshal() {
		
		super.marshal();
															
		addSegmentFieldValue(fileName);
		
		finaliseMarshalling();
		
	}
	
	public void unmarshal() {
		
		super.unmarshal();
		
	}

	public String getFileName() {

		return fileName;
		
	}
	
	public boolean accept(IAvayaPCVisitor operation) {
		
		return operation.handle(this);
	}

}

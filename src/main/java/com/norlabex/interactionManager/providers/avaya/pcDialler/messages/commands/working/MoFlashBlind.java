/*
 * Builds a one-field command. The constructor's argument, named phoneNumber, is stored in jobName,
 * and marshal adds it between the base class start and finalisation. No unmarshal is declared, so
 * parsing uses the inherited one, and accept dispatches to the visitor.
 */
package com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.working;

import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.AbstractAvayaPCMessage;
import com.norlabex.interactionManager.providers.avaya.pcDialler.operations.IAvayaPCVisitor;

public class MoFlashBlind extends AbstractAvayaPCMessage{
	private static final String KEYWORD = "AGTMoFlashBlind";
	private static final String TYPE = "C";
	private static final int NUM_SEGMENTS = 1;
	
	private String jobName;
	
	public MoFlashBlind(String phoneNumber){
		super(KEYWORD, TYPE, NUM_SEGMENTS);
		this.jobName = phoneNumber;
	}
	
	public MoFlashBlind(byte[] rawMessage){
		super(rawMessage);
	}
	
	public void marshal(){
		super.marshal();
		addSegmentFieldValue(jobName);
		finaliseMarshalling();
	}
	
	public boolean accept (IAvayaPCVisitor operation){
		return operation.handle(this);
	}
}

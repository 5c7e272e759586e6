/*
 * Represents an AGTJobTransLink message of type C that carries a job name. The name comes either
 * from the String constructor or from the first field that unmarshal reads out of raw bytes, and
 * getJobName returns it.
 */
package com.norlabex.interactionManager.providers.avaya.pcDialler.messages.events;

import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.AbstractAvayaPCMessage;
import com.norlabex.interactionManager.providers.avaya.pcDialler.operations.IAvayaPCVisitor;

public class JobTransLink extends AbstractAvayaPCMessage {
	private String jobName;
	
	private static final String KEYWORD = "AGTJobTransLink";
	private static final String TYPE = "C";
	private static final int NUM_SEGMENTS = 0;		
	
	public JobTransLink(String jobName) {
		super(KEYWORD, TYPE, NUM_SEGMENTS);
		this.jobName = jobName;
	}
	
	public JobTransLink(byte[] rawMessage) {
		super(rawMessage);
	}
	
	/**
	 * Runs the base unmarshal before reading the job name, so the next field read is the first
	 * data field; until this runs, an instance built from bytes has a null name.
	 */
	public void unmarshal() {
		super.unmarshal();
		jobName = getNextSegmentFieldValue();
	}
	
	public String getJobName() {
		return this.jobName;
	}	

	@Override
	public boolean accept(IAvayaPCVisitor operation) {
		return operation.handle(this);
	}
}

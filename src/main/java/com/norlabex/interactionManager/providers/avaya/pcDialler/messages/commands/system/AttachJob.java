/*
 * Builds the command that attaches to a named job, with the job name as its one segment field; the
 * byte-array constructor wraps a received message for unmarshal instead, and accept passes this
 * instance to the visitor's handle overload.
 */
package com.norlabex.interactionManager.providers.avaya.pcDialler.messages.commands.system;

import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.AbstractAvayaPCMessage;
import com.norlabex.interactionManager.providers.avaya.pcDialler.operations.IAvayaPCVisitor;

public class AttachJob extends AbstractAvayaPCMessage {

	private static final String KEYWORD = "AGTAttachJob";
	private static final String TYPE = "C";
	private static final int NUM_SEGMENTS = 1;

	private String jobName;
	
	public AttachJob(String jobName) {
		
		super(KEYWORD, TYPE, NUM_SEGMENTS);

		this.jobName = jobName;
		
	}
	
	public AttachJob(byte[] rawMessage) {
		
		super(rawMessage);
		
	}

	public void marshal() {
		
		super.marshal();
															
		// The job name is the only value added, which matches the NUM_SEGMENTS of 1; for an
		// instance built from raw bytes it is null.
		addSegmentFieldValue(jobName);
		
		finaliseMarshalling();
		
	}
	
	public void unmarshal() {
		
		super.unmarshal();
		
	}

	public String getJobName() {

		return jobName;
		
	}

	public boolean accept(IAvayaPCVisitor operation) {
		
		return operation.handle(this);
	}
	
}

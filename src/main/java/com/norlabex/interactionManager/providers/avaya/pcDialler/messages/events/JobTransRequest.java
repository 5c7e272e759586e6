/*
 * Decodes a received event whose first field is a job name. unmarshal reads that field after the
 * base unmarshal step, getJobName returns it afterwards, and the name is null before unmarshal has
 * run.
 */
package com.norlabex.interactionManager.providers.avaya.pcDialler.messages.events;

import com.norlabex.interactionManager.providers.avaya.pcDialler.messages.AbstractAvayaPCMessage;
import com.norlabex.interactionManager.providers.avaya.pcDialler.operations.IAvayaPCVisitor;

public class JobTransRequest extends AbstractAvayaPCMessage {
	
	private String jobName;
	
	public JobTransRequest(byte[] rawMessage) {
		super(rawMessage);
	}
	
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
